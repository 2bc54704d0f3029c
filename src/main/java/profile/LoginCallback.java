/*
 * Sync callback that ProfileItem.ensureLoggedIn passes to AttendeeService.requireLogin. On success
 * it moves to the main thread and navigates to the item's target, unless requireLogin starts a
 * confirmation step first. Unknown results and failures end the tap silently.
 */
package profile;

import androidx.fragment.app.FragmentActivity;

import app.util.AndroidUtils;

import com.selbero.azimov.services.AttendeeService;

class LoginCallback implements AttendeeService.SyncCallback {
	final ProfileItem item;
	final FragmentActivity activity;

	LoginCallback(ProfileItem item, FragmentActivity activity) {
		this.item = item;
		this.activity = activity;
	}

	@Override
	public void onSuccess(boolean loggedIn) {
		AndroidUtils.runOnMainThread(new Runnable() {
			public void run() {
				if (!item.requireLogin(activity)) {
					item.navigate();
				}
			}
		});

	}

	@Override
	public void onUnknownResult() {
	}

	@Override
	public void onFailure() {
	}
}
