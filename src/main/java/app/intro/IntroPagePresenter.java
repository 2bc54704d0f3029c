/*
 * Carries out the action behind one intro page and tells IntroPresenter when to move on by posting
 * NextIntroPageEvent on the event bus; advance posts it with skip false, and skipIntro with skip
 * true. Some actions move on at once. Others finish later: service results are moved to the main
 * thread, permission results come back through handlePermissionResult, and a completed login
 * arrives as a bus event. The presenter is registered on the bus only while a view is attached.
 */
package app.intro;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import toast.Analytics;
import com.squareup.otto.Subscribe;
import app.beacon.BluetoothFeature;
import bus.EventBus;
import app.core.SyncPrefs;
import app.presenter.BasePresenter;
import permissions.PermissionRequest;
import app.ui.DialogLauncher;
import app.util.AndroidUtils;
import app.res.StringRes;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.ShareType;

/**
 * Allows to handle the presenter view for the intro pages.
 */
class IntroPagePresenter extends BasePresenter<IntroPageView> {

    /**
     * This is declared before the permission fields because field initialisers run in order and
     * those fields need it for their strings.
     */
    private final Context context = Controller.getAppContext();
    private final Intro intro;

    /**
     * The beacon request asks for fine location. A granted result goes on to the beacon manager's
     * own access request.
     */
    private final PermissionRequest beaconPermission = new PermissionRequest(
            1010, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
            context.getString(StringRes.beacon_permission_title),
            context.getString(StringRes.beacon_permission_message),
            context.getString(StringRes.beacon_permission_settings_title),
            context.getString(StringRes.beacon_permission_settings_message)
    );

    /**
     * Built with a constructor that takes no permission array. A granted result advances directly.
     */
    private final PermissionRequest locationPermission = new PermissionRequest(
            1011,
            context.getString(StringRes.location_permission_title),
            context.getString(StringRes.location_permission_message),
            context.getString(StringRes.location_permission_settings_title),
            context.getString(StringRes.location_permission_settings_message)
    );

    IntroPagePresenter(final Intro intro) {
        this.intro = intro;
    }

    /**
     * Asks the beacon manager for access using the host activity. onBeaconResult advances whether
     * or not access was given.
     */
    private void requestBeaconAccess(FragmentActivity activity) {
        Product.getInstance()
                .getComponent(BluetoothFeature.class)
                .getBeaconManager().requestAccess(activity, true, this::onBeaconResult);
    }

    private void onBeaconResult(boolean success) {
        advance();
    }

    /**
     * The loading dialog is dismissed only if it is still added, with state loss allowed. A null
     * result only closes the dialog. False shows the attendees_optin_failed toast and stays on the
     * page.
     */
    private void onAttendeesOptinResult(DialogFragment dialog, Boolean success) {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
        if (success != null) {
            if (success) {
                advance();
            } else {
                Analytics.toast().setMessage(StringRes.attendees_optin_failed).show();
            }
        }
    }

    private void postOptinResult(DialogFragment dialog, Boolean result) {
        // Service callbacks are moved to the main thread before the dialog or the bus is touched.
        AndroidUtils.runOnMainThread(() -> this.onAttendeesOptinResult(dialog, result));
    }

    /**
     * Unlike the opt-in, a failed or null import gives no message; only true advances.
     */
    private void onImportResult(DialogFragment dialog, Boolean success) {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
        if (success != null && success) {
            advance();
        }
    }

    private void postImportResult(DialogFragment dialog, Boolean result) {
        AndroidUtils.runOnMainThread(() -> this.onImportResult(dialog, result));
    }

    private void onActivateBadgeResult(Boolean success) {
        if (success != null && success) {
            advance();
        }
    }

    /**
     * Does nothing unless the view is a Fragment that still has an activity. The same result is
     * offered to both requests: a granted location advances, and a granted beacon permission goes
     * on to request beacon access.
     */
    public void handlePermissionResult(int requestCode, int[] grantResults) {
        IntroPageView view = getView();
        Fragment fragment = view instanceof Fragment ? (Fragment) view : null;
        FragmentActivity activity = null;
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (fragment == null || activity == null) {
            return;
        }
        Boolean result = locationPermission.handleResult(fragment, requestCode, grantResults);
        if (result != null && result) {
            advance();
        }
        result = beaconPermission.handleResult(fragment, requestCode, grantResults);
        if (result != null && result) {
            requestBeaconAccess(activity);
        }
    }

    void skipIntro() {
        // With skip true, IntroPresenter steps past the current page within its current visible
        // list.
        EventBus.post(new NextIntroPageEvent(true));
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.unregister(this);
    }

    /**
     * Registration mirrors detachView, so bus events reach this presenter only while its page view
     * is attached.
     */
    @Override
    public void attachView(IntroPageView o) {
        super.attachView(o);
        EventBus.register(this);
    }

    public Intro getIntro() {
        return this.intro;
    }

    void advance() {
        // With skip false, IntroPresenter filters the full intro list again, so changes in which
        // types are enabled take effect, then steps past the current page.
        EventBus.post(new NextIntroPageEvent(false));
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeService.LoginEvent event) {
        // A LOGIN page advances once the login event arrives; any other page only refreshes the
        // name placeholder in its title.
        if (intro != null && intro.getType2() == Intro.IntroType.LOGIN) {
            advance();
        } else {
            IntroPageView pageView = getView();
            if (pageView != null) {
                pageView.updateUserName();
            }
        }
    }

    void handleAction(Fragment fragment, Intro intro) {
        switch (intro.getType2()) {
            case LOGIN:
                // Only starts the login. Advancing waits for the LoginEvent handled in
                // onAttendeeLogin.
                AttendeeService.getInstance().requireLoginOrRetry(
                        fragment.getActivity(),
                        null,
                        false);
                break;
            case ATTENDEES_OPTIN:
                // The dialog is passed on to the result handler, which dismisses it if it is still
                // added.
                final DialogFragment loading = DialogLauncher.createLoadingDialog();
                AttendeeService.getInstance().setProfileVisible((result) -> {
                    postOptinResult(loading, result);
                });
                break;
            case IMPORT_LINKEDIN:
                // Inside this case the type is always IMPORT_LINKEDIN, so the share type is
                // LINKEDIN.
                ShareType importShareType = intro.getType2() == Intro.IntroType.IMPORT_LINKEDIN
                        ? ShareType.LINKEDIN : null;
                final DialogFragment dialog = DialogLauncher.createLoadingDialog();
                AttendeeService.getInstance().onAuthFlowCancelled(
                        fragment.getActivity(),
                        importShareType,
                        (result) -> {
                            postImportResult(dialog, result);
                        });
                break;
            case IBEACON:
                // When requestIfNeeded returns true, beacon access is requested at once. Otherwise
                // the flow continues in handlePermissionResult once the fragment forwards the
                // result.
                if (beaconPermission.requestIfNeeded(fragment)) {
                    requestBeaconAccess(fragment.requireActivity());
                }
                break;
            case ACTIVATE_BADGE:
                AttendeeService.getInstance().prepareLogin(fragment.getActivity(),
                        this::onActivateBadgeResult);
                break;

            case LOCATION:
                // Same pattern as IBEACON, but a true result advances directly.
                if (locationPermission.requestIfNeeded(fragment)) {
                    advance();
                }
                break;
            case HYBRID_ATTENDANCE: {
                // Updates the app info, stores the at-home flag and advances without waiting for
                // anything.
                Product.getInstance().getComponent(AppInfoProvider.class)
                        .update();
                SyncPrefs.setHybridAtHome(true);
                advance();
                break;
            }
            default:
                // Types with no specific action simply move on.
                advance();
                break;
        }
    }
}
