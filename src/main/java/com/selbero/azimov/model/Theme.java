/*
 * Resolves theme overrides for colors, dimensions, integers, strings, flags and drawables, backed
 * by six shared static caches keyed by name. loadTheme fills the caches from pre-main Android rows
 * of the theme table. On a miss, each getter may fall back to app resources of the same name, then
 * stores the outcome, including null, so the first lookup of a key fixes later answers until
 * clearCaches runs. refreshTheme downloads URL-valued assets into FileCache on a background pool,
 * and the Dimen, Color and Drawable builders try prefixed and plain keys before a default
 * resource.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selbero.azimov.Controller;

import app.core.ThreadPools;

import app.util.AndroidUtils;
import app.util.DbUtils;
import app.util.FileCache;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.SqliteDb;
import app.util.ViewUtil;

import common.ResultCallback;

import network.Connectivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

/**
 * This class represents a theme table object.
 */
public class Theme extends DataObject {
	private static final String[]	FALSE_VALUES	= new String[] { "0", "false", "no" };
	private static final String[]	TRUE_VALUES		= new String[] { "1", "true", "yes" };
	/**
	 * Synchronized maps shared by all threads. A key mapped to null records a lookup that already
	 * missed, which is why the getters test containsKey before resolving again.
	 */
	private static final Map<String, Integer> colorCache = Collections.synchronizedMap(new HashMap<String, Integer>());
	private static final Map<String, Float> dimenCache = Collections.synchronizedMap(new HashMap<String, Float>());
	private static final Map<String, Integer> intCache = Collections.synchronizedMap(new HashMap<String, Integer>());
	private static final Map<String, String> stringCache = Collections.synchronizedMap(new HashMap<String, String>());
	private static final Map<String, Boolean> flagCache = Collections.synchronizedMap(new HashMap<String, Boolean>());
	private static final Map<String, String> imageCache = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * The resource's entry name doubles as the theme key, and the resource's own integer is the
	 * fallback.
	 */
	public static int getIntegerResource(int key) {
		return getIntValue(getResourceName(key), Controller.getContext()
				.getResources().getInteger(key));
	}

	public static int getIntWithDefault(String key, int defaultResId) {
		return getIntValue(key, Controller.getContext().getResources()
				.getInteger(defaultResId));
	}

	/**
	 * The fallback is the resource's pixel size converted with AndroidUtils.pixelsToSp; a theme
	 * entry found under key is returned as stored.
	 */
	public static float getDimenWithDefault(String key, int defaultResId) {
		return getFloat(key, AndroidUtils.pixelsToSp(Controller.getContext().getResources()
				.getDimensionPixelSize(defaultResId)));
	}

	private static Drawable loadImageDrawable(Context ctx, String image) {
		if (TextUtils.isEmpty(image)) {
			return null;
		} else if (image.startsWith("http://") || image.startsWith("https://")) {
			final Bitmap bm = loadBitmap(image);
			return bm != null ? ImageUtil.toDrawable(ctx, bm) : null;
		} else {
			return ResourceUtils.getDrawableByName(ctx, image);
		}
	}

	public static Drawable getDrawable(String key, boolean checkLocalResources) {
		Context ctx = Controller.getContext();
		Drawable image = null;
		if (!TextUtils.isEmpty(key)) {
			// Literal colors bypass the caches. "0x" is rewritten to "#", so "0xFF00FF00" parses
			// as "#FF00FF00", and an unparseable color returns null even when checkLocalResources
			// is set.
			if (key.startsWith("#") || key.startsWith("0x")) {
				key = key.replace("0x", "#");
				try {
					int color = Color.parseColor(key);
					return new ColorDrawable(color);
				} catch (IllegalArgumentException e) {
					LogUtil.logDebugOrError("Theme", "Illegal color", e);
					return null;
				}
			} else {
				// Image entries win over color entries with the same name.
				String filename = imageCache.get(key);
				if (filename != null) {
					image = loadImageDrawable(ctx, filename);
				}
				if (image == null) {
					Integer color = colorCache.get(key);
					if (color != null) {
						image = new ColorDrawable(color);
					}
				}
			}
		}

		// Local resources are consulted only after both theme caches miss: first a drawable of
		// that name, then a color, where a color of 0 counts as absent.
		if (checkLocalResources) {
			if (image == null) {
				image = ResourceUtils.getDrawableByName(ctx, key);
			}
			if (image == null) {
				Integer color = ResourceUtils.getColorByName(ctx, key);
				if (color != null && color != 0) {
					image = new ColorDrawable(color);
				}
			}
		}

		return image;
	}

	/**
	 * Theme entries named after the resource plus state suffixes, for example "button_bg_pressed"
	 * for resource "button_bg", take precedence. Only the theme caches are checked for them;
	 * otherwise the resource's own drawable is used.
	 */
	public static Drawable getDrawableResource(Context ctx, int resId) {
		StateListDrawable stateList = getStateListDrawable(
				getResourceName(resId), false);
		if (stateList != null) {
			return stateList;
		}
		try {
			return ContextCompat.getDrawable(ctx, resId);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/**
	 * Builds a selector from keys formed as key plus "_pressed", "_checked", "_selected",
	 * "_focused", "_disabled" and "_normal".
	 */
	public static StateListDrawable getStateListDrawable(String key,
			boolean checkLocalResources) {
		boolean applied = false;
		StateListDrawable sld = new StateListDrawable();

		Drawable d = getDrawable(key + "_pressed", checkLocalResources);
		if (d != null) {
			sld.addState(new int[] { android.R.attr.state_pressed }, d);
			applied = true;
		}

		d = getDrawable(key + "_checked", checkLocalResources);
		if (d != null) {
			sld.addState(new int[] { android.R.attr.state_checked }, d);
			applied = true;
		}

		d = getDrawable(key + "_selected", checkLocalResources);
		if (d != null) {
			sld.addState(new int[] { android.R.attr.state_selected }, d);
			applied = true;
		}

		d = getDrawable(key + "_focused", checkLocalResources);
		if (d != null) {
			sld.addState(new int[] { android.R.attr.state_focused }, d);
			applied = true;
		}

		d = getDrawable(key + "_disabled", checkLocalResources);
		if (d != null) {
			sld.addState(new int[] { -android.R.attr.state_enabled }, d);
			applied = true;
		}

		d = getDrawable(key + "_normal", checkLocalResources);
		if (d != null) {
			// The empty state set matches every state, and StateListDrawable uses the first
			// matching entry in insertion order. The normal image must therefore be added last,
			// and pressed wins over the others.
			sld.addState(new int[] {}, d);
			applied = true;
		}

		// Null when no state image exists, so callers can fall back to a plain drawable.
		return applied ? sld : null;
	}

	public static String getResourceName(int resId) {
		return resourceName(Controller.getContext(), resId);
	}

	public static String resourceName(Context ctx, int resId) {
		if (ctx != null) {
			return ctx.getResources().getResourceEntryName(resId);
		}
		return null;
	}

	public static String resourceTypeName(Context ctx, int resId) {
		return ctx.getResources().getResourceTypeName(resId);
	}

	public static int getThemeInt(Context ctx, String key, int defaultValue) {
		// defaultValue is handed on as a resource id, and the integer stored in that resource is
		// the fallback.
		return getIntWithDefault(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		Boolean value = flagCache.get(key);
		// A theme string entry such as "Yes" is parsed to TRUE. If it does not parse, the resource
		// fallback is used, and whatever that returns is cached, so later calls ignore their own
		// defaultValue.
		if (value == null && !flagCache.containsKey(key)) {
			String themeValue = stringCache.get(key);
			value = parseBoolean(themeValue);
			if (value == null) {
				value = ResourceUtils.getBoolean(key, defaultValue);
			}
			flagCache.put(key, value);
		}
		return value == null ? defaultValue : value;
	}

	public static String getString(String key) {
		return getStringLookup(key, true);
	}

	public static String getStringLookup(String key, boolean checkLocalResources) {
		String value = stringCache.get(key);
		// A miss caches null. With checkLocalResources false that null is stored without a
		// resource lookup, and later calls for the key return it even with the flag set.
		if (value == null && !stringCache.containsKey(key)) {
			if (checkLocalResources && value == null) {
				value = ResourceUtils.getStringByName(key);
			}
			stringCache.put(key, value);
		}
		return value;
	}

	private static void notifyResult(ResultCallback resultCallback,
			boolean result) {
		if (resultCallback != null) {
			resultCallback.onResult(result);
		}
	}

	/**
	 * Runs on a disk-pool thread. The result is true only when the query finds at least one
	 * pre-main URL row and FileCache.fetchFile returns non-null for each row. No database, no
	 * theme table, a failed query or zero rows all give false.
	 */
	private static void downloadPreMainAssets(
			final ResultCallback resultCallback) {
		Cursor c = null;
		boolean result = false;
		SqliteDb db = DatabaseHelper.getDatabase();
		if (db != null && SqliteDb.tableExists(db, "theme")) {
			try {
				c = db.rawQuery("SELECT value FROM theme WHERE (os='android' OR os='all') AND "
						+ "(value LIKE 'http://%' OR value LIKE 'https://%') AND requirement='pre-main'");
			} catch (SQLException e) {
			}
		}

		try {
			if (c != null && c.getCount() > 0) {
				result = true;
				while (c.moveToNext()) {
					String filename = c.getString(0);
					result &= FileCache.getInstance().fetchFile(filename) != null;
				}
			}
		} catch (Throwable t) {
			LogUtil.logTraceOrError("Theme", "Error downloading assets", t);
		} finally {
			DbUtils.closeCursor(c);
		}

		final boolean finalResult = result;
		// From this path the callback is delivered on the main thread, whatever the outcome.
		AndroidUtils.runOnMainThread(() -> notifyResult(resultCallback, finalResult));
	}

	/**
	 * Returns TRUE or FALSE for a case-insensitive match in TRUE_VALUES or FALSE_VALUES. Otherwise
	 * it returns null, including when AndroidUtils.hasText rejects the input.
	 */
	private static Boolean parseBoolean(String str) {
		Boolean value = null;
		if (AndroidUtils.hasText(str)) {
			for (String trueStr : TRUE_VALUES) {
				if (str.equalsIgnoreCase(trueStr)) {
					return Boolean.TRUE;
				}
			}
			if (value == null) {
				for (String falseStr : FALSE_VALUES) {
					if (str.equalsIgnoreCase(falseStr)) {
						return Boolean.FALSE;
					}
				}
			}
		}
		return value;
	}

	public static Integer parseColor(String strColor) {
		if (strColor != null) {
			// A missing "#" is added, so "ff8800" becomes "#ff8800"; a string that
			// Color.parseColor rejects yields null after a debug log.
			final String color = !strColor.startsWith("#") ? "#" + strColor : strColor;
			try {
				return Color.parseColor(color);
			} catch (IllegalArgumentException e) {
				LogUtil.logDebug("Theme", "parseColor:" + e.getMessage());
			}
		}
		return null;
	}

	public static void applyTint(Context ctx, Drawable d, int colorResId) {
		final int color = getColor(ctx, colorResId);
		ViewUtil.tintDrawable(d, color);
	}

	/**
	 * Cache entries are overwritten per name but not removed, so rows deleted from the table stay
	 * in effect until clearCaches is called.
	 */
	public static void loadTheme() {
		SqliteDb db = DatabaseHelper.getDatabase();
		if (db != null) {
			Cursor c = null;
			try {
				// Only rows for android or all with requirement pre-main are loaded, and the type
				// column selects the target cache via ValueType.fromString.
				c = db.rawQuery("SELECT name, type, value, resolution FROM theme WHERE (os='android' OR os='all') AND requirement='pre-main'");
				while (c.moveToNext()) {
					String name = c.getString(0);
					String type = c.getString(1);
					String value = c.getString(2);
					c.getString(3);
					ValueType vt = ValueType.fromString(type);
					if (vt != null) {
						switch (vt) {
						case flag:
							Boolean booleanVal = parseBoolean(value);
							if (booleanVal != null) {
								flagCache.put(name, booleanVal);
							}
							break;
						case string:
							stringCache.put(name, value);
							break;
						case image:
							imageCache.put(name, value);
							break;
						case color:
							// A color that fails to parse is stored as null, which makes
							// getColorByName return null for that name without a resource lookup.
							colorCache.put(name, parseColor(value));
							break;
						// A dimen value may land in both caches: "12" is stored as 12.0 and as 12,
						// while "12.5" goes only to the dimen cache.
						case dimen:
							try {
								// try to parse to float
								float v = Float.valueOf(value);
								dimenCache.put(name, v);
							} catch (NumberFormatException e) {
								// No action
							}
							try {
								// try to parse to int
								int v = Integer.parseInt(value);
								intCache.put(name, v);
							} catch (NumberFormatException e) {
								// No action
							}
						case font:
							// Not supported right now...
							break;
						case font_spec:
							// Not supported right now...
							break;
						case size:
							// Not supported right now...
							break;
						default:
							break;
						}
					} else {
						LogUtil.logTrace("Theme", "Unrecognised theme type "
								+ type);
					}
				}
			} catch (SQLiteException e) {
				LogUtil.logDebug("Theme", e.getMessage());
			} finally {
				DbUtils.closeCursor(c);
			}
		}
	}

	public static enum ValueType {
		color,
		dimen,
		font_spec,
		font,
		image,
		size,
		string,
		flag;

		/**
		 * Matches constant names after Locale.US lowercasing; empty or unknown text gives null,
		 * and loadTheme then skips the row.
		 */
		static ValueType fromString(String string) {
			if (!TextUtils.isEmpty(string)) {
				try {
					return ValueType.valueOf(string.toLowerCase(Locale.US));
				} catch (Exception e) {
					LogUtil.logDebug("Theme", "Unknown theme type " + string);
				}
			}
			return null;
		}
	}

	/**
	 * Also drops the cached null misses, so the next lookups consult resources again.
	 */
	public static void clearCaches() {
		colorCache.clear();
		dimenCache.clear();
		intCache.clear();
		stringCache.clear();
		flagCache.clear();
		imageCache.clear();
	}

	/**
	 * Without an event title, or while offline, a non-null listener gets false at once on the
	 * calling thread. Otherwise it is notified later on the main thread.
	 */
	public static void refreshTheme(ResultCallback listener) {
		final String title = ModelSetup.getEventTitleOrEmpty();
		if (TextUtils.isEmpty(title)) {
			if (listener != null) {
				listener.onResult(false);
			}
			return;
		}
		if (Connectivity.isOffline()) {
			if (listener != null) {
				listener.onResult(false);
			}
			return;
		}

		ThreadPools.getDiskPool().executeRunnable(() -> downloadPreMainAssets(listener));
	}

	private static Bitmap loadBitmap(String filename) {
		Bitmap image = null;
		if (filename != null) {
			// Reads only a file already present in the cache and decodes it bounded by the screen
			// size; decoding failures are logged and give null.
			File file = FileCache.getInstance().getCachedFile(filename);
			if (file != null) {
				try {
					image = ImageUtil.decodePath(file.getPath(),
							ImageUtil.getScreenSize());
				} catch (Throwable e) {
					LogUtil.logWarning("Theme", e.getMessage());
				}
			}
		}
		return image;
	}

	/*****************
	 * COLOR STUFF
	 ******************/
	public static int getColor(Context context, int resourceId) {
		String resourceName = getResourceName(resourceId);
		// Only the theme color cache is checked under the resource's entry name; on a miss the
		// resource's own color is used.
		Integer resColor = getColorByName(context, resourceName, false);
		if (resColor == null) {
			resColor = ContextCompat.getColor(context, resourceId);
		}
		return resColor;
	}

	public static Integer getColorByName(Context context, String key,
			boolean checkLocalResourcesFirst) {
		Integer color = colorCache.get(key);
		// With checkLocalResourcesFirst false, a miss is cached as null without a resource lookup,
		// and that cached null then answers later calls made with true.
		if (color == null && !colorCache.containsKey(key)) {
			if (checkLocalResourcesFirst) {
				color = ResourceUtils.getColorByName(context, key);
			}
			colorCache.put(key, color);
		}
		return color;
	}
	
	public static float getFloat(String key, float defaultValue) {
		Float value = getFloatValue(key, true);
		return value == null ? defaultValue : value;
	}

	/**
	 * Uses the same miss caching as the color lookup; a theme dimen is returned as stored, with no
	 * unit conversion.
	 */
	public static Float getFloatValue(String key, boolean checkLocalResources) {
		Float value = dimenCache.get(key);
		if (value == null && !dimenCache.containsKey(key)) {
			if (checkLocalResources) {
				value = ResourceUtils.getFloat(key);
			}
			dimenCache.put(key, value);
		}
		return value;
	}

	public static int getIntValue(String key, int defaultValue) {
		Integer value = getIntByName(key, true);
		return value == null ? defaultValue : value;
	}

	/**
	 * Uses the same miss caching. From the theme table, the int cache is filled only by
	 * whole-number dimen rows in loadTheme.
	 */
	public static Integer getIntByName(String key, boolean checkLocalResources) {
		Integer value = intCache.get(key);
		if (value == null && !intCache.containsKey(key)) {
			if (checkLocalResources) {
				value = ResourceUtils.getIntegerByName(key);
			}
			intCache.put(key, value);
		}
		return value;
	}

	@Override
	protected void loadFields() {
		throw new AbstractMethodError();
	}

	@Override
	protected String getTableName() {
		return "theme";
	}

	/**
	 * Resolves a dimension by trying, for each key, prefix+key+suffix, then the bare key, then the
	 * fallback value, then the default resource. Keys are added by setDefaultResource.
	 */
	public static class DimenBuilder {
		Context context;
		String prefix = "";
		String suffix = "";
		int defaultResId;
		ArrayList<String> keys = new ArrayList<String>();
		Float fallback;
		private String resourceName;

		private DimenBuilder(Context context) {
			this.context = context;
		}

		public static DimenBuilder of(Context context) {
			return new DimenBuilder(context);
		}

		public Float resolveFloat() {
			Float result = null;
			for (String key_ : keys) {
				// The composed key, for example "header_" + "text_size" + "_large", is tried only
				// when a prefix or suffix is set, and it may be found in resources.
				if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
					result = getFloatValue(prefix + key_ + suffix, true);
				}
				if (result == null) {
					// The bare key consults resources only when there is no default resource;
					// otherwise the default resource, whose entry name this key is, is applied at
					// the end instead.
					result = getFloatValue(key_, defaultResId == 0);

				}

				if (result != null) {
					break;
				}
			}
			if (result == null && fallback != null) {
				result = fallback;
			}

			if (result == null && defaultResId != 0) {
				// getDimension returns the value in pixels as a float, unlike the sp conversion in
				// resolvePixelFloat.
				result = context.getResources().getDimension(defaultResId);
			}

			return result;
		}

		public Integer resolveInteger() {
			Integer result = null;
			for (String key_ : keys) {
				if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
					result = getIntByName(prefix + key_ + suffix, true);

				}
				if (result == null) {
					// The prefixed key is read from the int cache, but the bare key is read from
					// the dimen cache and truncated toward zero, so 12.7 becomes 12. No fallback
					// value is used here.
					Float r = getFloatValue(key_, defaultResId == 0);
					if (r != null) {
						result = (int) r.floatValue();
					}
				}

				if (result != null) {
					break;
				}
			}

			if (result == null && defaultResId != 0) {
				result = context.getResources().getInteger(defaultResId);
			}

			return result;
		}

		/**
		 * Unboxes resolveFloat's result, so a key, the fallback or the default resource must
		 * produce a value.
		 */
		public int resolveInt() {
			return resolveFloat().intValue();
		}

		public Float resolvePixelFloat() {
			Float result = null;
			for (String key_ : keys) {
				if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
					result = getFloatValue(prefix + key_ + suffix, true);
				}

				if (result == null) {
					result = getFloatValue(key_, defaultResId == 0);

				}

				if (result != null) {
					break;
				}
			}

			if (result == null && fallback != null) {
				result = fallback;
			}

			// Unlike resolveFloat, this takes the default resource as a pixel size and converts it
			// with pixelsToSp.
			if (result == null && defaultResId != 0) {
				result = AndroidUtils.pixelsToSp(context.getResources()
						.getDimensionPixelSize(defaultResId));
			}
			return result;
		}

		public DimenBuilder setPrefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		/**
		 * Zero means no default; otherwise the resource's entry name is appended to the keys to
		 * search.
		 */
		public DimenBuilder setDefaultResource(int defaultResId) {
			this.defaultResId = defaultResId;
			if (defaultResId != 0) {
				resourceName = Theme.resourceName(context, defaultResId);
				this.keys.add(resourceName);
			}
			return this;
		}

		public DimenBuilder setSuffix(String suffix) {
			this.suffix = suffix;
			return this;
		}
	}

	/**
	 * Resolves a color using the same prefix, suffix and key order as DimenBuilder, then falls
	 * back to the default color resource.
	 */
	public static class ColorBuilder {
		Context context;
		String prefix = "";
		String suffix = "";
		int defaultResId;
		ArrayList<String> keys = new ArrayList<String>();

		private ColorBuilder(Context context) {
			this.context = context;
		}

		private Integer lookupColor() {
			Integer color = null;
			for (String key_ : keys) {
				if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
					color = getColorByName(context, prefix + key_ + suffix,
							true);
				}
				if (color == null) {
					color = getColorByName(context, key_, defaultResId == 0);

				}

				if (color != null) {
					break;
				}
			}
			return color;
		}

		public static ColorBuilder of(Context context) {
			return new ColorBuilder(context);
		}

		public Integer resolveColorOrDefault() {
			Integer color = lookupColor();
			if (color == null) {
				color = ResourceUtils.getColor(context, defaultResId);
			}

			return color;
		}

		public ColorBuilder setPrefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		public int resolveRequiredColor() {
			// Fails fast so that the final fallback, Context.getColor, always has a resource to
			// read.
			if (defaultResId == 0) {
				throw new IllegalStateException("No default color resource provided");
			}

			Integer color = lookupColor();
			if (color == null) {
				color = context.getColor(defaultResId);
			}

			return color;
		}

		public ColorBuilder setDefaultResource(int defaultResId) {
			this.defaultResId = defaultResId;
			if (defaultResId != 0) {
				keys.add(getResourceName(defaultResId));
			}
			return this;
		}

		public ColorBuilder setSuffix(String suffix) {
			this.suffix = suffix;
			return this;
		}
	}

	/**
	 * Resolves a drawable from theme keys, local resources and a default resource, optionally
	 * tinted. Keys are tried in the order added, so ofResource puts the resource name first and
	 * addKey appends after it.
	 */
	public static class DrawableBuilder {
		private Context context;
		private String prefix = "";
		private String suffix = "";
		private int defaultResId;
		private ArrayList<String> keys = new ArrayList<String>();
		private int tintColor;
		private String resourceName;

		private DrawableBuilder(Context context) {
			this.context = context;
		}

		public static DrawableBuilder ofResource(int defaultResId) {
			DrawableBuilder builder = new DrawableBuilder(Controller.getContext());
			builder.setDefaultResource(defaultResId);
			return builder;
		}

		public static DrawableBuilder of(Context context) {
			return new DrawableBuilder(context);
		}

		public static DrawableBuilder ofName(String key) {
			DrawableBuilder builder = new DrawableBuilder(Controller.getContext());
			builder.addKey(key);
			return builder;
		}

		public Drawable build() {
			if (context == null) {
				context = Controller.getContext();
			}

			Drawable result = null;
			String defaultResType = null;
			if (defaultResId != 0) {
				// The type name, such as "drawable" or "color", decides both whether the bare key
				// may hit resources and how the default is loaded.
				defaultResType = resourceTypeName(context, defaultResId);
			}

			for (String key_ : keys) {
				if (prefix == null) {
					prefix = "";
				}

				if (suffix == null) {
					suffix = "";
				}
				// A null prefix or suffix is treated as empty, so with neither set this first call
				// already checks the bare key against resources.
				result = getDrawable(prefix + key_ + suffix, true);
				if (result == null) {
					// Resources are checked for the bare key only when the default is a color or
					// no default name exists, as with ofName; a drawable default is loaded
					// directly below instead.
					result = getDrawable(key_, TextUtils.equals(defaultResType,
							"color") || resourceName == null);
				}
				if (result != null) {
					break;
				}
			}

			// Default resources of any type other than drawable or color produce no result.
			if (result == null && defaultResId != 0) {
				if (TextUtils.equals(defaultResType, "drawable")) {
					result = ResourceUtils.getDrawable(context, defaultResId);
				} else if (TextUtils.equals(defaultResType, "color")) {
					Integer resColor = ResourceUtils.getColor(context, defaultResId);
					if (resColor != null) {
						result = new ColorDrawable(resColor);
					}
				}
			}

			if (result != null && tintColor != 0) {
				// wrap and mutate tint a private copy of the drawable state, so other users of the
				// same resource keep their colors; a tint of 0 means no tint.
				result = DrawableCompat.wrap(result);
				DrawableCompat.setTint(result.mutate(), tintColor);
			}

			return result;
		}

		public DrawableBuilder addKey(String key) {
			this.keys.add(key);
			return this;
		}

		public DrawableBuilder setPrefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		public DrawableBuilder setDefaultResource(int defaultResId) {
			this.defaultResId = defaultResId;
			if (defaultResId != 0) {
				resourceName = Theme.getResourceName(defaultResId);
				this.keys.add(resourceName);
			}
			return this;
		}

		public DrawableBuilder setSuffix(String suffix) {
			this.suffix = suffix;
			return this;
		}

		public DrawableBuilder setTint(int tintColor) {
			this.tintColor = tintColor;
			return this;
		}

	}

}
