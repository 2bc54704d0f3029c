/*
 * Looks up app resources by type and name at runtime and reads them as booleans, colors,
 * drawables, floats, integers and strings. It also sets a view's background, optionally scaled to
 * cover the screen. Each lookup by name goes through getIdentifier, whose results are stored in
 * the static cache keyed by type and name. Missing resources mostly yield null or the given
 * default instead of throwing.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import com.selbero.azimov.Controller;

import app.util.AndroidUtils;
import app.util.LogUtil;

import java.util.HashMap;

public class ResourceUtils {

	/**
	 * getBoolean matches these against string resources, ignoring case.
	 */
	private static final String[] TRUE_VALUES = {"1", "true", "yes"};
	private static final String[] FALSE_VALUES = {"0", "false", "no"};
	/**
	 * Keys look like "drawable__logo". Values include 0 for names the lookup did not find, so
	 * misses are cached too.
	 */
	public static HashMap<String, Integer> cache = new HashMap<>();


	/**
	 * Resizes a bitmap so that it completely fills the screen. This can
	 * leave sides chopped off when the aspect ratio does not match the screen.
	 *
	 * @param bitMap the bitmap you wish to scale.
	 * @return a new bitmap scaled to fill the screen and (potentially) be slightly larger than the visible area.
	 */
	private static Bitmap scaleToScreen(Bitmap bitMap) {
		//Get width and height of device screen.
		int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

		// taking the larger of the two ratios makes the result always fill the screen
		double aspectRatio = Math.max(
				(double) screenHeight / (double) bitMap.getHeight(),
				(double) screenWidth / (double) bitMap.getWidth());

		// Example: a 540x1200 bitmap on a 1080x1920 screen gives ratios 1.6 and 2.0. The larger
		// one wins, so the bitmap becomes 1080x2400 and overflows vertically.
		int newHeight = (int) (bitMap.getHeight() * aspectRatio);
		int newWidth = (int) (bitMap.getWidth() * aspectRatio);

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setRectToRect(
				new RectF(
						0, 0,
						bitMap.getWidth(), bitMap.getHeight()),
				new RectF(
						0, 0,
						newWidth, newHeight),
				Matrix.ScaleToFit.CENTER);

		return Bitmap.createBitmap(bitMap,
				0, 0,
				bitMap.getWidth(), bitMap.getHeight(),
				scaleMatrix, true);
	}

	/**
	 * A bool resource wins. Failing that, a string resource of the same name is read: "Yes" gives
	 * true and "0" gives false. Any other text, or no resource at all, leaves defaultValue.
	 */
	public static boolean getBoolean(String name, boolean defaultValue) {
		boolean returnValue = defaultValue;

		int id = getIdentifier("bool", name);
		if (id > 0) {
			returnValue = Controller.getInstance().getResources().getBoolean(id);
		} else {
			String resourceString = getStringByName(name);
			if (resourceString != null) {
				boolean found = false;
				for (String value : TRUE_VALUES) {
					if (value.equalsIgnoreCase(resourceString)) {
						returnValue = true;
						found = true;
						break;
					}
				}
				if (!found) {
					for (String value : FALSE_VALUES) {
						if (value.equalsIgnoreCase(resourceString)) {
							returnValue = false;
							break;
						}
					}
				}
			}
		}
		return returnValue;
	}

	public static Integer getColor(Context context, int colorId) {
		Integer returnValue = null;
		try {
			returnValue = context.getColor(colorId);
		} catch (Resources.NotFoundException ne) {
			LogUtil.logTraceOrError("Reflect", "getResourceColor", ne);
		}
		return returnValue;
	}

	public static Integer getColorByName(Context context, String resourceName) {
		Integer returnValue = null;

		int resourceId = getIdentifier("color", resourceName);
		if (resourceId > 0) {
			returnValue = context.getColor(resourceId);
		}

		return returnValue;
	}

	/**
	 * An id of 0 returns null without a lookup. A missing resource, or running out of memory while
	 * loading, is logged and also yields null.
	 */
	public static Drawable getDrawable(Context context, int drawableId) {
		Drawable returnValue = null;
		if (drawableId != 0) {
			try {
				returnValue = androidx.core.content.ContextCompat.getDrawable(context, drawableId);
			} catch (Resources.NotFoundException nfe) {
				LogUtil.logTraceOrError("Reflect", "getResourceDrawable. Resources.NotFoundException", nfe);
			} catch (OutOfMemoryError oome) {
				LogUtil.logWarningOrError("Reflect", "getResourceDrawable. OutOfMemoryError", oome);
			}
		}
		return returnValue;
	}

	public static Drawable getDrawableByName(Context context, String resourceName) {
		return getDrawable(context, getIdentifier("drawable", resourceName));
	}

	/**
	 * Parses the string resource of that name. Text that cannot be parsed is logged and gives
	 * null.
	 */
	public static Float getFloat(String resourceName) {
		Float returnValue = null;

		String value = getStringByName(resourceName);
		if (value != null) {
			try {
				returnValue = Float.parseFloat(value);
			} catch (NumberFormatException nfe) {
				LogUtil.logDebugOrError("Reflect", "getResourceFloat", nfe);
			}
		}
		return returnValue;
	}

	/**
	 * A null name gives 0 and is not cached. Names are resolved against the application's own
	 * package.
	 */
	public static int getIdentifier(String resource, String name) {
		String packageName = Controller.getInstance().getPackageName();
		String staticInfo = resource + "__" +  name;
		Integer returnValue = cache.get(staticInfo);
		if (returnValue==null) {
			if (name != null) {
				returnValue = Controller.getInstance().getResources().getIdentifier(name, resource, packageName);
				ResourceUtils.cache.put(staticInfo, returnValue);
			} else {
				returnValue = 0;
			}
		}
		return returnValue;
	}

	public static Integer getInteger(Context context, String resourceName) {
		Integer returnValue = null;

		int resourceId = getIdentifier("integer", resourceName);
		if (resourceId > 0) {
			returnValue = context.getResources().getInteger(resourceId);
		}

		return returnValue;
	}

	public static Integer getIntegerByName(String resourceName) {
		return getInteger(Controller.getInstance(), resourceName);
	}

	public static String getStringByName(String resourceName) {
		String returnValue = null;

		int resourceId = getIdentifier("string", resourceName);
		if (resourceId > 0) {
			returnValue = Controller.getInstance().getString(resourceId);
		}

		return returnValue;
	}

	/**
	 * Falls back to 32 dp, converted to pixels, when the seek bar has no thumb drawable.
	 */
	public static int getSeekBarThumbWidth(Context context, SeekBar seekBar) {
		Integer returnValue = null;

		Drawable drawable = seekBar.getThumb();

		if (drawable != null) {
			returnValue = drawable.getIntrinsicWidth();
		}

		if (returnValue == null) {
			returnValue = AndroidUtils.dipToPixels(32);
		}

		return returnValue;
	}

	public static void setBackground(View view, Drawable drawable) {
		setScaledBackground(view, drawable, false);
	}

	/**
	 * Only a BitmapDrawable with scale true is rescaled to cover the screen and centred. Anything
	 * else is set as given, and a null view is ignored.
	 */
	public static void setScaledBackground(View view, Drawable drawable, Boolean scale) {
		BitmapDrawable finalBackground;

		if (view != null) {
			if (scale && drawable instanceof BitmapDrawable) {
				Bitmap bitMap = ((BitmapDrawable) drawable).getBitmap();
				Bitmap bitmapResized = scaleToScreen(bitMap);

				finalBackground = new BitmapDrawable(view.getResources(), bitmapResized);
				finalBackground.setGravity(Gravity.CENTER);
				view.setBackground(finalBackground);

			} else {
				view.setBackground(drawable);
			}
		}
	}

}
