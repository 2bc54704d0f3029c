/*
 * Base for entries in the profile list: it holds the title, tint, counts, clickable flag and an
 * optional icon name, and turns a tap into navigation. A tap first checks authentication through
 * ensureLoggedIn, then a pending confirmation through requireLogin. navigate runs at once only
 * when neither step takes over; otherwise the callbacks of those steps call it later on the main
 * thread. Subclasses supply getTarget and may override visibility, background and click handling.
 */
package profile;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.fragment.app.FragmentActivity;

import app.events2.Nav;
import app.res.ColorResIds;
import app.util.AndroidUtils;
import app.util.ReplaceInfoUtil;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.services.AttendeeService;

import app.items.ListItem;
import actions.ResultCallback;

public abstract class ProfileItem implements ListItem {

	protected String title;
	protected int color;

	private String iconName;
	private int unreadCount, totalCount;

	private boolean clickable = false;

	public ProfileItem (String title) {
		this.title = title;
		color = Theme.getColor(Controller.getContext(), ColorResIds.profileTile);
	}

	public abstract Nav getTarget();

	/**
	 * Returns true when a confirmation step was started, so the caller must not navigate now;
	 * navigation follows only if the callback reports true, and a null or false result leaves the
	 * user where they are.
	 */
	final boolean requireLogin (FragmentActivity activity) {
		AttendeeService service = AttendeeService.getInstance();
		if (service.requiresConfirmation()) {
			service.prepareLogin(activity, new ResultCallback() {
				@Override
				public void onValue (Boolean element) {
					if(element != null && element) {
						AndroidUtils.runOnMainThread(new Runnable() {
							public void run () {
								navigate();
							}
						});
					}
				}
			});
			return true;
		}

		return false;
	}

	final void navigate() {
		Nav target = getTarget();
		ReplaceInfoUtil.postInfo(target);
	}

	/**
	 * Builds the themed drawable for the key and retries with my_profile_default if nothing is
	 * found, so the result is null only when that default is missing too.
	 */
	private Drawable loadIcon (String iconName) {
		Application context = Controller.getApplication();
		Drawable icon = Theme.DrawableBuilder.of(context).addKey(iconName).build();
		if (icon == null) {
			icon = Theme.DrawableBuilder.of(context).addKey(
				"my_profile_default").build();
		}
		return icon;
	}

	protected String getBackgroundName () {
		return "my_profile_default";
	}

	@Override
	public boolean isClickable () {
		return clickable;
	}

	@Override
	public final Drawable getBackgroundIcon() {
		return loadIcon(getBackgroundName());
	}

	@Override
	public int getTotalCount () {
		return totalCount;
	}
	
	@Override
	public int getColor () {
		return color;
	}

	@Override
	public int getUnreadCount () {
		return unreadCount;
	}

	@Override
	public String getTitle () {
		return title;
	}

	@Override
	public void setClickable (boolean flag) {
		clickable = flag;
	}

	@Override
	public void setUnreadCount (int count) {
		unreadCount = count;
	}

	@Override
	public void setTotalCount (int count) {
		totalCount = count;
	}

	@Override
	public void setColor (int color) {
		this.color = color;
	}

	@Override
	public int getIconResId () {
		// Returns 0 when no icon name was set, which subclasses such as RolesItem treat as a cue
		// to use their own icon.
		if(!TextUtils.isEmpty(iconName)) {
			return ResourceUtils.getIdentifier("drawable", iconName);
		}
		return 0;
	}

	@Override
	public void setIconName (String name) {
		iconName = name;
	}

	@Override
	public OnClickListener getClickListener (FragmentActivity activity) {

		return new OnClickListener() {

			@Override
			public void onClick (View view) {
				// A non-clickable item navigates at once without any checks. A clickable item
				// navigates only when the user is authenticated and no confirmation is pending. If
				// ensureLoggedIn starts a login, requireLogin is skipped because of short-circuit
				// evaluation.
				if(!clickable || !(ensureLoggedIn(activity) || requireLogin(activity))) {
					navigate();
				}
			}
		};
	}

	/**
	 * Ensure that a user is logged in before performing this action
	 * 
	 * @return true if login dialog should be shown.
	 */
	protected boolean ensureLoggedIn (FragmentActivity activity) {
		if (!AttendeeService.getInstance().isAuthenticated()) {
			AttendeeService.getInstance().requireLogin(activity, new LoginCallback(this, activity));
			return true;
		}
		return false;
	}
}
