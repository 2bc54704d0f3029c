/*
 * Base for profile tiles whose icon is found by drawable name at runtime. Subclasses supply the
 * name, and getIcon resolves it in the application package, falling back to a fixed drawable.
 * These items always report themselves clickable.
 */
package profile;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.DrawableResIds;

import com.selbero.azimov.Controller;

public abstract class ProfileIconItem extends ProfileItem implements IconSource {

	public ProfileIconItem(String title) {
		super(title);
	}

	protected abstract String getIconResourceName();

	@Override
	public final Drawable getIcon() {
		Context context = Controller.getApplication();
		String packageName = context.getPackageName();
		String name = getIconResourceName();
		int resId = context.getResources().getIdentifier(name, "drawable", packageName);
		Drawable icon = null;

		// getIdentifier returns 0 when no drawable of that name exists, which leads to the
		// fallback below.
		if (resId > 0) {
			icon = context.getDrawable(resId);
		}

		if (icon == null) {
			icon = context.getDrawable(DrawableResIds.profileIconFallback);
		}
		return icon;
	}

	@Override
	public boolean isClickable() {
		return true;
	}
}
