/*
 * Always-visible profile entry with a fixed settings icon and background; it leads to the
 * /settings path using ProfileItem's default click and login handling.
 */
package profile;

import android.content.Context;

import app.events2.Nav;
import app.res.DrawableResIds;

public class SettingsItem extends ProfileItem {

	public SettingsItem(String title) {
		super(title);
	}

	@Override
	public int getIconResId() {
		return DrawableResIds.profileSettings;
	}

	@Override
	public Nav getTarget() {
		return new Nav("/settings");
	}

	@Override
	public boolean isVisible(Context context) {
		return true;
	}

	@Override
	protected String getBackgroundName() {
		return "my_profile_settings_bg";
	}
}
