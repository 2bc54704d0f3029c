/*
 * Builds a settings screen in code: a ScrollView around a vertical LinearLayout whose headers and
 * rows are added only when static predicates hold, each an AppConfig flag often combined with a
 * runtime feature check. Rows not built stay null, and each bind method run from onViewCreated
 * returns early on null, so onCreateView decides what gets bound. ToggleRowBuilder sets title,
 * state and listeners on a row in one call. The listeners write to services and preferences, some
 * asynchronously behind a loading dialog that reverts the row on failure, and permission results
 * come back through onRequestPermissionsResult to update the matching rows.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.beacon.BluetoothFeature;
import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.core.SyncPrefs;
import app.product.core.ProductModule;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.StringRes;
import res.StyleResIds;
import app.screenview.ScreenViewTracker;
import app.screenview.SettingsScreenView;
import app.ui.DialogLauncher;
import app.util.AndroidUtils;
import app.util.BackPressHelper;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserSession;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FeatureRestrictions;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.CheckRowView;
import com.selbero.azimov.view.TitleSubtitleView;
import com.selbero.azimov.view.TitledRowView;

import toast.Analytics;

import common.ResultCallback;

import metrics.MetricsComponent;

import permissions.PermissionRequest;

import analytics.OfflineSettings;

import bus.EventBus;

@SuppressWarnings("PMD.GodClass")
public class SettingsFragment extends BaseFragment {

    /* Properties */
    private MetricsComponent sessionManager;
    /**
     * Components fetched once from the Product singleton in onCreate; the static predicates look
     * up their own instances instead.
     */
    private ProductModule profileService;
    private BluetoothFeature locationService;

    /**
     * pushPermission guards backgroundRow and locationPermission guards dataSyncRow, both when
     * binding and in onRequestPermissionsResult.
     */
    private PermissionRequest pushPermission;
    private PermissionRequest locationPermission;

    /* Views / View Properties */
    private TitledRowView notificationRow;
    /**
     * Each row field stays null unless onCreateView built it, and the bind methods check for null
     * before using it.
     */
    private TitledRowView pushRow;
    private TitledRowView emailRow;
    private TitledRowView offlineRow;
    private TitledRowView offlineDetailRow;
    private TitledRowView videoRow;
    private TitledRowView dataSyncRow;
    private TitledRowView backgroundRow;
    /**
     * The two hybrid rows are built together and bound as a pair, with exactly one of them
     * checked.
     */
    private CheckRowView inPersonRow;
    private CheckRowView atHomeRow;
    private Button logoutButton;

    /* Lifecycle */

    @SuppressWarnings("PMD.OnlyOneReturn")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Product product = Product.getInstance();
        sessionManager = product.getComponent(MetricsComponent.class);
        profileService = product.getComponent(ProductModule.class);
        locationService = product.getComponent(BluetoothFeature.class);

        // init permissions
        pushPermission = new PermissionRequest(
            1010,
            getString(StringRes.pushPermissionTitle),
            getString(StringRes.pushPermissionMessage),
            getString(StringRes.pushPermissionDeniedTitle),
            getString(StringRes.pushPermissionDeniedMessage));
        // The two request codes differ, so onRequestPermissionsResult can hand each result to its
        // own request. getString works here because onCreate runs after the fragment is attached.
        locationPermission = new PermissionRequest(
            1011,
            getString(StringRes.locationPermissionTitle),
            getString(StringRes.locationPermissionMessage),
            getString(StringRes.locationPermissionDeniedTitle),
            getString(StringRes.locationPermissionDeniedMessage));
    }

    @SuppressWarnings({"PMD.NPathComplexity", "PMD.ExcessiveMethodLength"})
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // create container and return view
        final FragmentActivity context = getActivity();
        // The ScrollView is the returned root; every header and row goes into the inner
        // LinearLayout, top to bottom in the order added.
        ScrollView scrollView = new ScrollView(context);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(view);

        final LinearLayout.LayoutParams fillWidth =
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Rows are added with these params and headers with fillWidth; both fill the width and
        // wrap the height.
        final RelativeLayout.LayoutParams fillWidthRL =
            new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // create attendee rows
        if (hasAnySection()) {
            //
            // attendee section
            //
            TitleSubtitleView attendeeText = new TitleSubtitleView(getActivity());
            // This header only appears when hasAnySection holds, which ORs the predicates of the
            // three rows below it, so it never stands without a row. The notification and
            // analytics headers follow the same rule.
            attendeeText.setTitle(SemanticsStrings.settingsAttendeeSectionTitle());
            attendeeText.setSubtitle(SemanticsStrings.settingsAttendeeSectionSubtitle());
            view.addView(attendeeText, fillWidth);
        }
        //
        // attendees title/toggle
        //
        if (isAttendeeListEnabled()) {
            // Created empty; bindNotificationToggle fills in its content after the view exists.
            notificationRow = new TitledRowView(getActivity());
            view.addView(notificationRow, fillWidthRL);
        }

        if (isPushEnabled(getAppContext())) {
            pushRow = new TitledRowView(getActivity());
            view.addView(pushRow, fillWidthRL);
        }

        if (isEmailEnabled(getAppContext())) {
            emailRow = new TitledRowView(getActivity());
            view.addView(emailRow, fillWidthRL);
        }

        //
        // notifications section
        //
        if (hasSharingOptions()) {
            // notification section
            TitleSubtitleView notifText = new TitleSubtitleView(getActivity());
            notifText.setTitle(SemanticsStrings.settingsNotificationSectionTitle());
            notifText.setSubtitle(SemanticsStrings.settingsNotificationSectionSubtitle());
            view.addView(notifText, fillWidth);
        }
        //
        // push opt-in
        //
        if (isLocationSharingEnabled()) {
            // Under the notification header the order is videoRow, backgroundRow, dataSyncRow,
            // gated by isLocationSharingEnabled, isVideoEnabled and isAlertsEnabled in that order.
            videoRow = new TitledRowView(getActivity());
            view.addView(videoRow, fillWidthRL);
        }
        //
        // beacons
        //
        if (isVideoEnabled()) {
            backgroundRow = new TitledRowView(getActivity());
            view.addView(backgroundRow, fillWidthRL);
        }
        //
        // push location
        //
        if (isAlertsEnabled()) {
            dataSyncRow = new TitledRowView(getActivity());
            view.addView(dataSyncRow, fillWidthRL);
        }
        //
        // analytics rows
        //
        if (hasOfflineOptions()) {
            // analytics text
            TitleSubtitleView analyticsText = new TitleSubtitleView(getActivity());
            analyticsText.setTitle(SemanticsStrings.settingsAnalyticsSectionTitle());
            view.addView(analyticsText, fillWidth);
        }
        //
        // analytics title/toggle
        //
        if (isOfflineEnabled()) {
            offlineRow = new TitledRowView(getActivity());
            view.addView(offlineRow, fillWidthRL);
        }
        //
        // user tracking title
        //
        if (isAtHomeEnabled()) {
            offlineDetailRow = new TitledRowView(getActivity());
            view.addView(offlineDetailRow, fillWidthRL);
        }
        //
        // terms and conditions rows
        //
        if (AppConfig.isSettingsShowTermsConditions()) {
            // terms and conditions section
            TitleSubtitleView tcText = new TitleSubtitleView(getActivity());
            // Static text only; no field keeps these views, so nothing binds them later.
            tcText.setTitle(getString(StringRes.termsAndConditions));
            view.addView(tcText, fillWidth);
            TextView tcInfo = new AzimovTextView(getActivity());
            tcInfo.setTextAppearance(StyleResIds.settingsBodyText);
            tcInfo.setText(SemanticsStrings.settingsTermsConditionsText());
            tcInfo.setPadding(AndroidUtils.dpToPx(17), 0, 0, 0);
            view.addView(tcInfo, fillWidthRL);
        }
        //
        // hybrid section
        //
        if (isPromoEnabled()) {
            // Both hybrid rows are created under one condition, so bindLocationModeRows can treat
            // them as a pair.
            TitleSubtitleView notifText = new TitleSubtitleView(getActivity());
            notifText.setTitle(SemanticsStrings.settingsHybridSectionTitle());
            view.addView(notifText, fillWidth);

            // rows
            inPersonRow = new CheckRowView(getActivity());
            view.addView(inPersonRow, fillWidthRL);
            atHomeRow = new CheckRowView(getActivity());
            view.addView(atHomeRow, fillWidthRL);
        }

        //
        // log out
        //
        if (AttendeeService.getInstance().isAuthenticated() && AppConfig.isSettingsShowLogout()) {
            //
            // logout
            //
            logoutButton = new AzimovButton(getActivity());

            // add spacing after layout
            logoutButton.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // set spacing
                        logoutButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The listener removes itself first, so this runs only on the first layout
                        // pass. The cast holds because the button is added to a LinearLayout with
                        // LinearLayout params.
                        final LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) logoutButton.getLayoutParams();
                        // 8 dp start, top and end and none below; bindLogoutButton sets the same
                        // margins before layout.
                        final int dp8 = AndroidUtils.dipToPixels(8);
                        layoutParams.setMargins(dp8, dp8, dp8, 0);
                    }
                });

            LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // lp becomes the button's own params object, which both the listener above and
            // bindLogoutButton later adjust.
            view.addView(logoutButton, lp);
        }

        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind data
        bindNotificationToggle();
        // Each bind call here does nothing when onCreateView left its row null.
        bindPushRow();
        bindEmailRow();
        bindVideoRow();
        bindOfflineToggle();
        bindSharingToggle();
        bindDataSyncRow();
        bindBackgroundToggle();
        bindLocationModeRows();
        bindLogoutButton();
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permission,
        int[] results
    ) {
        super.onRequestPermissionsResult(requestCode, permission, results);

        // if push notification response
        final Boolean pushResult = pushPermission.handleResult(this, requestCode, results);
        // A null result is skipped. Push results set backgroundRow and location results set
        // dataSyncRow.
        if (pushResult != null) {
            backgroundRow.setChecked(pushResult);
        }

        // if location response
        final Boolean locationResult = locationPermission.handleResult(this, requestCode, results);
        if (locationResult != null) {
            dataSyncRow.setChecked(locationResult);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyScreenVisible();
    }

    /* API */

    public static boolean hasAnySetting(Context context) {
        // True when at least one row predicate holds, telling whether onCreateView would build any
        // setting row; the terms text and logout button are not counted. The context is only used
        // by the two messaging checks.
        return
            isAttendeeListEnabled() ||
                isPushEnabled(context) ||
                isEmailEnabled(context) ||
                isLocationSharingEnabled() ||
                isOfflineEnabled() ||
                isAtHomeEnabled() ||
                isAlertsEnabled() ||
                isVideoEnabled() ||
                isPromoEnabled();
    }

    /* Internal Logic */

    private static boolean isOfflineEnabled() {
        return AppConfig.isSettingsShowAnalyticsOptin();
    }

    private static boolean isAtHomeEnabled() {
        return AppConfig.isSettingsShowAnalyticsTrackUserId();
    }

    private static Boolean isAttendeeListEnabled() {
        // Each gated predicate ANDs the config flag with a runtime check, and && skips the runtime
        // check when the flag is off.
        return
            AppConfig.isSettingsShowAttendeeOptin() &&
                FeatureRestrictions.getInstance().isFeatureEnabled(
                    FeatureRestrictions.RestrictedFeature.attendee_list);
    }

    private static Boolean isPushEnabled(Context context) {
        return
            AppConfig.isSettingsShowDirectMessageOptin() &&
                AttendeeMessagingApi.isInstantMessagingFeatureOn(context);
    }

    private static Boolean isEmailEnabled(Context context) {
        return
            AppConfig.isSettingsShowEmailOptin() &&
                AttendeeMessagingApi.isEmailMessagingFeatureOn(context);
    }

    /**
     * Gates dataSyncRow; the repository must also report isCompact.
     */
    private static boolean isAlertsEnabled() {
        return
            AppConfig.isSettingsShowPushLocation() &&
                Product.getInstance().getComponent(ProductModule.class)
                    .getRepository().isCompact();
    }

    /**
     * Gates backgroundRow; the beacon manager must also report beacon support.
     */
    private static boolean isVideoEnabled() {
        return AppConfig.isSettingsShowIbeacon() &&
            Product.getInstance().getComponent(BluetoothFeature.class)
                .getBeaconManager().isBeaconsSupported();
    }

    private static boolean isPromoEnabled() {
        return AppConfig.isHybridTimeZoneSettingEnabled();
    }

    /**
     * Gates videoRow; the repository must also report visible.
     */
    private static boolean isLocationSharingEnabled() {
        return
            AppConfig.isSettingsPushNotifOptinShown() &&
                Product.getInstance().getComponent(ProductModule.class)
                    .getRepository().isVisible();
    }

    /**
     * Same three predicates as the rows under the notification header.
     */
    private boolean hasSharingOptions() {
        return isLocationSharingEnabled() || isVideoEnabled() || isAlertsEnabled();
    }

    /**
     * The two analytics rows.
     */
    private boolean hasOfflineOptions() {
        return isOfflineEnabled() || isAtHomeEnabled();
    }

    private boolean hasAnySection() {
        return isAttendeeListEnabled() || isPushEnabled(getAppContext()) || isEmailEnabled(getAppContext());
    }

    /**
     * The row is checked when sync is off. Its listener goes through setConsent, whose completion
     * rebinds the push and email rows, since both read isSyncEnabled when bound.
     */
    private void bindNotificationToggle() {
        if (notificationRow == null) {
            return;
        }
        SettingsFragment fragment = this;

        // build toggle row
        new ToggleRowBuilder(notificationRow)
            .withTitle(SemanticsStrings.settingsAttendeeOptin())
            .withSubtitle(SemanticsStrings.settingsAttendeeOptinSubtitle())
            .withChecked(!AttendeeService.getInstance().isSyncEnabled())
            .withCheckedListener((row, checked) -> fragment.onSectionToggled(row, checked))
            .applyToRow();
    }

    private void bindPushRow() {
        if (pushRow == null) {
            return;
        }

        // initialize message
        String message = SemanticsStrings.settingsDirectMessageOptin();
        // While sync is enabled the row is disabled, left unchecked by the builder default and
        // given no click listener, and applyToRow then clears any listener from an earlier bind.
        // Otherwise it shows the instant-message state and clicks go to onPushClicked.
        ToggleRowBuilder builder = new ToggleRowBuilder(pushRow)
            .withTitle(message)
            .withSubtitle(SemanticsStrings.settingsDirectMessageOptinSubtitle());

        // add either checked or disabled
        if (AttendeeService.getInstance().isSyncEnabled()) {
            builder.withEnabled(false);
        } else {
            builder
                .withChecked(AttendeeMessagingApi.isInstantEnabled())
                .withClickListener(view -> onPushClicked(message, view));
        }

        // apply
        builder.applyToRow();
    }

    private void bindEmailRow() {
        if (emailRow == null) {
            return;
        }

        // initialize message
        String message = SemanticsStrings.settingsEmailOptin();
        // Same pattern as bindPushRow, using the email state and onLocationClicked, which calls
        // setEmailAllowed.
        ToggleRowBuilder builder = new ToggleRowBuilder(emailRow)
            .withTitle(message)
            .withSubtitle(SemanticsStrings.settingsEmailOptinSubtitle());

        // add either checked or disabled
        if (AttendeeService.getInstance().isSyncEnabled()) {
            builder.withEnabled(false);
        } else {
            builder
                .withChecked(AttendeeMessagingApi.isEmailEnabledForUser(getAppContext()))
                .withClickListener(view -> onLocationClicked(message, view));
        }

        // apply
        builder.applyToRow();
    }

    private void bindLocationModeRows() {
        if (inPersonRow == null || atHomeRow == null) {
            return;
        }

        // states
        Boolean checkedInPerson;
        Boolean checkedAtHome;
        // Exactly one row is checked: atHomeRow when the preference says at home, otherwise
        // inPersonRow.
        if (SyncPrefs.isHybridAtHome()) {
            checkedInPerson = false;
            checkedAtHome = true;
        } else {
            checkedInPerson = true;
            checkedAtHome = false;
        }

        // row fragment
        SettingsFragment fragment = this;

        // bind hybrid option
        new ToggleRowBuilder(inPersonRow)
            .withTitle(SemanticsStrings.settingsHybridInPersonText())
            .withChecked(checkedInPerson)
            .withClickListener(view -> fragment.onInPersonClicked(view))
            .applyToSimpleRow();
        // applyToSimpleRow does not touch enabled, so these rows keep their current enabled state.
        new ToggleRowBuilder(atHomeRow)
            .withTitle(SemanticsStrings.settingsHybridAtHomeText())
            .withChecked(checkedAtHome)
            .withClickListener(view -> fragment.onAtHomeClicked(view))
            .applyToSimpleRow();
    }

    private void bindOfflineToggle() {
        if (offlineRow == null) {
            return;
        }

        SettingsFragment fragment = this;
        // Checked mirrors whether offline settings are enabled; onOfflineToggled also enables or
        // disables offlineDetailRow to match.
        new ToggleRowBuilder(offlineRow)
            .withTitle(SemanticsStrings.settingsAnalyticsOptinTitle())
            .withChecked(sessionManager.getOfflineSettings().isEnabled())
            .withCheckedListener((row, checked) -> fragment.onOfflineToggled(row, checked))
            .applyToRow();
    }

    private void bindSharingToggle() {
        if (offlineDetailRow == null) {
            return;
        }

        // row fragment
        OfflineSettings analyticsSettings = sessionManager.getOfflineSettings();
        // The detail row is checked unless user tracking is disabled, and enabled only while
        // offline settings are enabled, the same rule onOfflineToggled applies on change.
        SettingsFragment fragment = this;

        // if enabled
        new ToggleRowBuilder(offlineDetailRow)
            .withTitle(SemanticsStrings.settingsAnalyticsUserTrackingOptinTitle())
            .withChecked(!analyticsSettings.isUserTrackingDisabled())
            .withEnabled(analyticsSettings.isEnabled())
            .withCheckedListener((row, checked) -> fragment.onSharingChecked(row, checked))
            .applyToRow();
    }

    private void bindVideoRow() {
        if (videoRow == null) {
            return;
        }

        // Reads the notification module's opt-in flag, and onVideoToggled writes it back directly
        // with no dialog or permission step.
        new ToggleRowBuilder(videoRow)
            .withTitle(SemanticsStrings.settingsPushOptin())
            .withSubtitle(SemanticsStrings.settingsPushOptinSubtitle())
            .withChecked(
                Product.getInstance()
                    .getComponent(ProductModule.class)
                    .getNotificationModule()
                    .isOptedIn())
            .withCheckedListener((row, checked) -> onVideoToggled(row, checked))
            .applyToRow();
    }

    private void bindDataSyncRow() {
        if (dataSyncRow == null) {
            return;
        }

        // row fragment
        boolean checked = locationPermission.isGranted()
            ? profileService.getNotificationModule().getHasConsent() : false;
        // Checked only when location permission is granted and the notification module reports
        // consent; without the permission the row shows unchecked whatever the stored consent.
        SettingsFragment fragment = this;
        new ToggleRowBuilder(dataSyncRow)
            .withTitle(SemanticsStrings.settingsPushLocation())
            .withSubtitle(SemanticsStrings.settingsPushLocationSubtitle())
            .withChecked(checked)
            .withCheckedListener((row, isChecked) -> fragment.onSharingToggled(row, isChecked))
            .applyToRow();
    }

    private void bindBackgroundToggle() {
        if (backgroundRow == null) {
            return;
        }

        SettingsFragment fragment = this;
        // Without the push permission the row shows unchecked; with it, the row shows whether
        // beacons are enabled.
        boolean checked = pushPermission.isGranted()
            ? locationService.getBeaconManager().isBeaconsEnabled() : false;
        new ToggleRowBuilder(backgroundRow)
            .withTitle(SemanticsStrings.settingsBeacons())
            .withSubtitle(SemanticsStrings.settingsBeaconsSubtitle())
            .withChecked(checked)
            .withCheckedListener((row, isChecked) -> fragment.onBackgroundToggled(row, isChecked))
            .applyToRow();
    }

    private void bindLogoutButton() {
        if (logoutButton == null) {
            return;
        }

        // initialize
        ResourceUtils.setBackground(
            logoutButton,
            ContextCompat.getDrawable(requireActivity(), DrawableResIds.logoutButtonBackground));
        // Sets the margins before any layout; the layout listener from onCreateView sets the same
        // values again on the first pass.
        final int dp8 = AndroidUtils.dipToPixels(8);
        ((LinearLayout.LayoutParams) logoutButton.getLayoutParams()).setMargins(dp8, dp8, dp8, 0);
        logoutButton.setText(StringRes.logout);
        // The themed colour, or the default resource, is applied when one resolves; a null result
        // leaves the text colour unchanged.
        final Integer textColor = Theme.ColorBuilder.of(getContext())
            .setDefaultResource(ColorResIds.logoutButtonText)
            .resolveColorOrDefault();
        if (textColor != null) {
            logoutButton.setTextColor(textColor);
        }

        // fragment
        SettingsFragment fragment = this;
        logoutButton.setOnClickListener((view) -> fragment.onLogoutClicked(view));
    }

    /**
     * Static, so it holds the view and dialog but no fragment. The row's checked state at click
     * time becomes the requested setting, and the dialog shows the opt-out text when unchecked and
     * the row title otherwise; the API result arrives through onConsentCallback.
     */
    private static void onPushClicked(
        String message,
        View view
    ) {
        // on clicked - if tag is selected
        final boolean selected = ((TitledRowView) view).isChecked();

        // build loading dialog and continue
        DialogFragment dialogFragment = DialogLauncher.showLoadingDialog(
            !selected ? SemanticsStrings.settingsDirectMessageOptout() : message, 0);
        AttendeeMessagingApi.getInstance().setInstantAllowed(
            selected,
            result -> onConsentCallback(view, selected, dialogFragment, result));
    }

    /**
     * Moves the result to the main thread before any view or dialog is touched, whatever thread
     * the API called back on.
     */
    private static void onConsentCallback(
        final View view,
        final boolean selected,
        final DialogFragment dialog,
        final Boolean result
    ) {
        // execute on main thread
        AndroidUtils.runOnMainThread(() ->
            applyConsentResult(result, view, selected, dialog));
    }

    /**
     * A null or false result counts as failure: a toast appears and the row flips back, so a tap
     * that checked the row (selected true) and fails leaves it unchecked. The dialog is dismissed
     * either way, and dismissAllowingStateLoss avoids an exception when state has already been
     * saved.
     */
    private static void applyConsentResult(
        final Boolean result,
        final View view,
        final boolean selected,
        final DialogFragment dialog
    ) {
        // result
        if (result == null || !result) {
            // report failure and reset checkbox
            Analytics.toast().setMessage(StringRes.settingsUpdateFailed).show();
            ((TitledRowView) view).setChecked(!selected);
        }

        // dismiss dialog
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Email counterpart of onPushClicked, with the same selected-state and dialog rules and
     * setEmailAllowed as the call.
     */
    private static void onLocationClicked(
        String message,
        View view
    ) {
        // on clicked - if tag is selected
        final boolean selected = ((TitledRowView) view).isChecked();

        // build loading dialog and continue
        DialogFragment dialogFragment = DialogLauncher.showLoadingDialog(
            !selected ? SemanticsStrings.settingsEmailOptout() : message, 0);
        AttendeeMessagingApi.getInstance().setEmailAllowed(
            selected,
            result -> onLocationConsentCallback(view, selected, dialogFragment, result));
    }

    private static void onLocationConsentCallback(
        final View view,
        final boolean selected,
        final DialogFragment dialog,
        final Boolean result
    ) {
        // execute on main thread
        AndroidUtils.runOnMainThread(() ->
            applyLocationConsentResult(result, view, selected, dialog));
    }

    /**
     * Same failure handling as applyConsentResult: a null or false result toasts and flips the row
     * back, and the dialog is always dismissed.
     */
    private static void applyLocationConsentResult(
        final Boolean result,
        final View view,
        final boolean selected,
        final DialogFragment dialog
    ) {
        // result
        if (result == null || !result) {
            // report failure and reset checkbox
            Analytics.toast().setMessage(StringRes.settingsUpdateFailed).show();
            ((TitledRowView) view).setChecked(!selected);
        }

        // dismiss dialog
        dialog.dismissAllowingStateLoss();
    }

    private static void onVideoToggled(
        CompoundButton view,
        boolean checked
    ) {
        // store push opt-in
        Product.getInstance()
            .getComponent(ProductModule.class)
            .getNotificationModule()
            .setOptedIn(checked);
    }

    /**
     * refreshSections is the completion, so the push and email rows are rebound after the request
     * finishes, whether it succeeded or not.
     */
    private void onSectionToggled(
        CompoundButton view,
        final boolean checked
    ) {
        // row fragment
        SettingsFragment fragment = this;

        // update
        setConsent(
            checked,
            () -> fragment.refreshSections());
    }

    private void refreshSections() {
        // refresh both sections
        bindPushRow();
        bindEmailRow();
    }

    /**
     * Public and static, so it needs no fragment: it shows the loading dialog, then asks
     * AttendeeService to make the profile visible when checked and hidden otherwise, and
     * onConsentResult finishes the call.
     */
    public static void setConsent(
        final boolean checked,
        final Runnable onComplete
    ) {
        final DialogFragment dialogFragment = DialogLauncher.showLoadingDialog(
            checked
                ? SemanticsStrings.settingsAttendeeOptin()
                : SemanticsStrings.settingsAttendeeOptout(), 0);
        // Non-cancelable, so the dialog stays up until onConsentResult dismisses it.
        dialogFragment.setCancelable(false);

        // completion callback
        ResultCallback callback =
            result -> onConsentResult(checked, dialogFragment, onComplete, result);

        // build the request
        final AttendeeService service = AttendeeService.getInstance();
        if (checked) {
            service.setProfileVisible(callback);
        } else {
            service.setProfileHidden(callback);
        }
    }

    /**
     * Only a true result stores the opt-out, as the inverse of checked, so checking the row stores
     * false. Dismissal and onComplete run on the main thread for any result, and RefreshEvent is
     * posted from the callback's own thread each time.
     */
    private static void onConsentResult(
        final boolean checked,
        final DialogFragment dialogFragment,
        final Runnable onComplete,
        final Boolean result
    ) {
        // store opt-out on success
        if (result != null && result.booleanValue()) {
            SyncPrefs.setAttendeeListOptOut(!checked);
        }

        // call complete
        AndroidUtils.runOnMainThread(() ->
            runIfAdded(dialogFragment, onComplete));

        // fire change
        EventBus.post(new AttendeeService.RefreshEvent());
    }

    /**
     * The dialog is dismissed only while still added, but onComplete runs either way.
     */
    private static void runIfAdded(
        final DialogFragment dialogFragment,
        final Runnable onComplete
    ) {
        // hide if added
        if (dialogFragment.isAdded()) {
            dialogFragment.dismissAllowingStateLoss();
        }

        // run callback
        onComplete.run();
    }

    private void onOfflineToggled(
        CompoundButton buttonView,
        boolean isChecked
    ) {
        // ensure enabled correctly
        OfflineSettings analyticsSettings =
            sessionManager.getOfflineSettings();
        if (isChecked) {
            analyticsSettings.enable();
        } else {
            analyticsSettings.disable();
        }

        // Null when isAtHomeEnabled was false in onCreateView.
        if (offlineDetailRow != null) {
            offlineDetailRow.setEnabled(isChecked);
        }
    }

    private void onSharingChecked(
        CompoundButton buttonView,
        boolean isChecked
    ) {
        updateProfileVisibility(isChecked);

    }

    private void onInPersonClicked(View view) {
        // change to in person
        SyncPrefs.setHybridAtHome(false);
        // Rebinding after the preference write moves the check to this row and clears the other,
        // keeping the pair exclusive; the tracked event records the chosen mode.
        bindLocationModeRows();

        // track event
        final HybridTimeZoneSettingEvent eventBuilder =
            new HybridTimeZoneSettingEvent("inPerson");
        sessionManager.getAnalyticsTrackUseCase().track(
            eventBuilder);
    }

    private void onAtHomeClicked(View view) {
        // change to at home
        SyncPrefs.setHybridAtHome(true);
        bindLocationModeRows();

        // track
        final HybridTimeZoneSettingEvent eventBuilder =
            new HybridTimeZoneSettingEvent("atHome");
        sessionManager.getAnalyticsTrackUseCase().track(
            eventBuilder);
    }

    /**
     * Turning on asks for the push permission if needed and passes requestIfNeeded's boolean on as
     * the beacon state; turning off disables beacons without a request. The row's final state
     * comes from the beacon manager callback in applyBackgroundState.
     */
    private void onBackgroundToggled(
        CompoundButton buttonView,
        boolean isChecked
    ) {
        if (isChecked) {
            applyBackgroundState(buttonView, pushPermission.requestIfNeeded(this));
        } else {
            applyBackgroundState(buttonView, false);
        }
    }

    /**
     * The notification module's prompt-shown flag takes requestIfNeeded's return on enable and
     * false on disable; a later permission result sets the row in onRequestPermissionsResult.
     */
    private void onSharingToggled(
        CompoundButton row,
        boolean value
    ) {
        if (value) {
            profileService.getNotificationModule().setPromptShown(locationPermission.requestIfNeeded(this));
        } else {
            profileService.getNotificationModule().setPromptShown(false);
        }
    }

    /**
     * Nothing is cleared until the user confirms; cancel only closes the dialog.
     */
    private void onLogoutClicked(View view) {
        // confirm logout
        new AlertDialog.Builder(getActivity())
            .setTitle(StringRes.logout)
            .setMessage(StringRes.logoutConfirmMessage)
            .setPositiveButton(
                android.R.string.ok,
                (dialog, which) -> onLogoutConfirmed(dialog, which))
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .show();
    }

    /**
     * Logs out first, then lets BackPressHelper handle back for the activity.
     */
    private void onLogoutConfirmed(
        DialogInterface dialog,
        int which
    ) {
        // clear data
        AttendeeService.getInstance().performLogout();
        BackPressHelper.handleBack(getActivity());
    }

    /**
     * row::setChecked is the callback, so the row shows the state the beacon manager reports back
     * rather than the one requested.
     */
    private void applyBackgroundState(
        CompoundButton row,
        boolean enabled) {
        // set background state
        locationService.getBeaconManager().setBeaconsEnabled(getActivity(), enabled, row::setChecked);
    }

    /**
     * Skipped when there is no navigation or the fragment has no context.
     */
    protected void notifyScreenVisible() {
        // track screen event
        if (getNavigation() == null || getContext() == null) {
            return;
        }
        ScreenViewTracker.trackScreenView(new SettingsScreenView(getNavigation()));
    }

    /**
     * The event is tracked before the setting changes, carrying the offline-enabled state and the
     * new choice. Tracking is then disabled as the inverse of checked, and the tracker's user id
     * is set from the session state id as text.
     */
    private void updateProfileVisibility(boolean checked) {
        // analytics
        final boolean enabled = sessionManager.getOfflineSettings().isEnabled();
        final PrivacySettingUpdateEvent eventBuilder =
            new PrivacySettingUpdateEvent(enabled, checked);
        sessionManager.getAnalyticsTrackUseCase().track(
            eventBuilder);

        // toggle value
        sessionManager.getOfflineSettings().setUserTrackingDisabled(!checked);

        // update tracked user
        sessionManager.getUserTracker().setUserId(
            String.valueOf(Product.getInstance().getComponent(UserSession.class).getState().getId()));
    }

    /**
     * Collects row settings and writes them all in one apply call. Defaults are no title or
     * subtitle, unchecked, enabled and no listeners, and every field is written, so an omitted
     * setting resets the row to its default. Build with a TitledRowView for applyToRow or a
     * CheckRowView for applyToSimpleRow; the other view field stays null.
     */
    private static class ToggleRowBuilder {

        // Properties
        private String title = null;
        private String subtitle = null;
        private boolean checked = false;
        private boolean enabled = true;
        private CompoundButton.OnCheckedChangeListener checkedListener = null;
        private View.OnClickListener clickListener = null;

        // views
        private TitledRowView row;
        private CheckRowView simpleRow;

        ToggleRowBuilder(TitledRowView row) {
            this.row = row;
        }

        ToggleRowBuilder(CheckRowView row) {
            this.simpleRow = row;
        }

        public ToggleRowBuilder withChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public ToggleRowBuilder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ToggleRowBuilder withCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
            this.checkedListener = listener;
            return this;
        }

        public ToggleRowBuilder withClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public ToggleRowBuilder withSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public ToggleRowBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The checked state is applied before this call's checked listener is attached, so that
         * listener is not called for it.
         */
        public void applyToRow() {
            // set properties
            row.setTitle(title);
            row.setSubtitle(subtitle);
            row.setEnabled(enabled);
            row.setChecked(checked);
            row.setOnCheckedChangeListener(checkedListener);
            row.setOnClickListener(clickListener);
        }

        /**
         * Unlike applyToRow, the enabled setting is not applied here.
         */
        public void applyToSimpleRow() {
            // set properties
            simpleRow.setTitle(title);
            simpleRow.setSubtitle(subtitle);
            simpleRow.setChecked(checked);
            simpleRow.setOnCheckedChangeListener(checkedListener);
            simpleRow.setOnClickListener(clickListener);
        }
    }
}
