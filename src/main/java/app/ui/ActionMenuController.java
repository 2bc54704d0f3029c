/*
 * Shows two action bar items on a details screen, one that discards input and one that saves it.
 * The item titled confirm_title asks for confirmation and then closes the screen without reading
 * any input. The item titled reset_title hides the keyboard and collects values from every section
 * that implements ValueProvider, writing section values to SyncPrefs. If any values were found, it
 * uploads them through AttendeeService and closes the screen on success. Closing pops the fragment
 * back stack, or finishes the activity when the stack is empty.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.selbero.azimov.services.AttendeeService;

import app.core.SyncPrefs;

import app.detail.ValueProvider;

import app.fragments.DetailsViewFragment;

import app.res.StringRes;

import app.util.AndroidUtils;

import presenters.DetailPresenter;
import app.section.SectionFactory;

import toast.Analytics;

import detail.DetailNavigatorContract;

import java.util.HashMap;
import java.util.Map;

import app.items.DetailsItem;
import app.items.FragmentRefProvider;
import common.ResultCallback;

/**
 * Allows showing an action bar menu item with uploading user data
 */
public class ActionMenuController extends DetailsControllerImpl {

	/**
	 * The sections, pinnedSection, profile and sectionFactory fields used below are not declared
	 * here and come from DetailsControllerImpl.
	 */
	public ActionMenuController(FragmentRefProvider host, DetailNavigatorContract nav) {
		super(host, nav);
	}

	/**
	 * Confirms an action
	 */
	private boolean showConfirmDialog(
			final MenuItem item) {
		// Only the Yes button has a handler, which closes the screen; No has a null listener, so
		// the dialog just dismisses and nothing changes.
		new AlertDialog.Builder(getHostActivity()).
				setTitle(StringRes.confirm_title).
				setMessage(StringRes.confirm_message).
				setPositiveButton(android.R.string.yes, this::onClearConfirmed).
				setNegativeButton(android.R.string.no, null).
				create().
				show();
		// Returning true marks the menu click as consumed.
		return true;
	}

	private void onClearConfirmed(final DialogInterface dialog, final int which) {
		finishOrPop();
	}

	/**
	 * Hides the keyboard and syncs the entered values
	 */
	private boolean onResetMenuItem(MenuItem item) {
		final android.app.Activity activity = host.getActivity();
		AndroidUtils.hideKeyboardFromToken(activity, host.getHostWindowToken());
		// This is a static flag on DetailsViewFragment, so it is set for every instance, and it is
		// set before syncing starts.
		DetailsViewFragment.refreshPending = true;
		syncContent();
		return true;
	}

	/**
	 * Scans all the details items for data
	 */
	private void syncContent() {
		// Keys from later providers overwrite earlier ones: if two sections both return "email",
		// the last one's value is uploaded. Pinned section values go in last and override the
		// others, but they are not written to SyncPrefs.
		final Map<String, String> data = new HashMap<String, String>();
		for (DetailsItem s : sections) {
			if (s instanceof ValueProvider) {
				final Map<? extends String, ? extends String> v = ((ValueProvider) s).collectValues();
				data.putAll(v);
				for (String key : v.keySet()) {
					SyncPrefs.setUserData(key, v.get(key));
				}
			}
		}
		if (pinnedSection instanceof ValueProvider) {
			final Map<? extends String, ? extends String> v = ((ValueProvider) pinnedSection).collectValues();
			data.putAll(v);
		}
		// When no provider returns any value, nothing is uploaded and the screen closes at once.
		if (data.isEmpty()) {
			closeScreen();
		} else {
			uploadData(data);
		}
	}

	/**
	 * Sends the collected values to the attendee service
	 */
	protected void uploadData(final Map<String, String> data) {
		// The dialog is made non-cancelable so it cannot be dismissed while the update is pending.
		final DialogFragment loadingDialog = DialogLauncher.createLoadingDialog();
		loadingDialog.setCancelable(false);
		AttendeeService.getInstance().updateProfile(
				data,
				null,
				new ResultCallback() {
					@Override
					public void onResult(Boolean result) {
						// Only the dismissal is posted to the main thread; closeScreen and the
						// failure toast run on whichever thread delivers the result. A null result
						// would throw when unboxed in the if below.
						AndroidUtils.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
							}
						});
						if (result) {
							closeScreen();
						} else {
							Analytics.toast().setMessage(StringRes.update_failed).show();
						}
					}
				}
		);
	}

	@Override
	public void prepareMenu(Menu menu) {
		// Clearing first keeps repeated prepareMenu calls from duplicating items; the confirm item
		// is added before the reset item.
		menu.clear();
		addConfirmItem(menu);
		addResetItem(menu);
	}

	@Override
	protected SectionFactory createSectionFactory() {
		return new DetailPresenter(profile, host, sectionFactory);
	}

	/**
	 * Adds a confirm item
	 */
	protected void addConfirmItem(
			final Menu menu) {
		// ALWAYS combined with WITH_TEXT keeps the item in the bar with its title visible.
		menu.add(
				StringRes.confirm_title).
				setOnMenuItemClickListener(this::showConfirmDialog).
				setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	/**
	 * Adds the reset item
	 */
	protected void addResetItem(
			final Menu menu) {
		menu.add(
				StringRes.reset_title).
				setOnMenuItemClickListener(this::onResetMenuItem).
				setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	/**
	 * Finish the activity or pop stack on dialog resolve
	 */
	protected void finishOrPop() {
		closeScreen();
	}

	/**
	 * Closes this screen
	 */
	protected void closeScreen() {
		final FragmentManager fm = getHostActivity().getSupportFragmentManager();
		// An empty back stack means this screen is the activity's root, so the whole activity
		// finishes; otherwise only the top entry is popped.
		if (fm.getBackStackEntryCount() == 0) {
			getHostActivity().finish();
		} else {
			fm.popBackStack();
		}
	}
}
