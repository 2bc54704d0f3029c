/*
 * Hosts the game screen: a tab pager whose tabs come from GameManager, a user stats panel, a
 * floating menu for entering codes by hand or by scanning, and a bottom bar with rules, scan and
 * leaderboard items. onViewCreated loads the tabs, adds the stats fragment, sets up menu and bar,
 * and registers with the event bus; onDestroyView unregisters, so the subscribers run only while a
 * view exists. Login and profile events reload the tabs and rebuild pager, menu and bar, while a
 * tabs event swaps the list inside the existing adapter. onResume handles a scanned code left in
 * shared preferences and then clears it.
 */
package game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import app.beacon.BluetoothFeature;

import bus.EventBus;

import com.pritelor.core.model.Product;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.selbero.azimov.model.BottomBarItem;
import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FeatureRestrictions;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.BottomBarView;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import app.core.SyncPrefs;

import com.squareup.otto.Subscribe;

import app.events2.Nav;

import toast.Analytics;

import app.fragments.PagerTabsFragment;
import app.fragments.SettingsFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;

import app.permissions.PermissionRequester;
import app.permissions.SnackbarPresenter;

import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import app.util.AndroidUtils;
import app.util.BottomBarLocator;
import app.util.LogUtil;
import app.util.ReplaceInfoUtil;

/**
 * Shows the game tabs, the code entry buttons and the game bottom bar.
 */
public class GameFragment2 extends PagerTabsFragment {

    /**
     * Last list loaded from GameManager; a failed load leaves the previous value, which is null
     * before the first success.
     */
    private ArrayList<GameTab2> tabs;
    /**
     * Set in createAdapter and reused by onGameTabsUpdated to swap tabs without building a new
     * adapter.
     */
    private TabPagerAdapter pagerAdapter2;
    /**
     * Passed to the scan launcher when the bottom bar scan item is tapped, and used again to judge
     * the grant results.
     */
    private final PermissionRequester cameraPermission = new PermissionRequester("android.permission.CAMERA");
    /**
     * One launcher serves the floating menu, the bottom bar and the permission result.
     */
    private final ScannerLauncher scanLauncher = new ScannerLauncher();

    /**
     * The leaderboard setting must be on; then either the force flag or the attendee_list feature
     * is enough.
     */
    private boolean canShowAttendeeList() {
        return AppConfig.isActionsEnableLeaderboard() && (AppConfig.isActionsForceLeaderboardEnabled() || FeatureRestrictions.getInstance().isFeatureEnabled(FeatureRestrictions.RestrictedFeature.attendee_list));
    }

    /**
     * Runs on view creation and on every refresh, so visibility, colors and listeners are
     * reapplied each time.
     */
    private void setupFloatingMenu(@NonNull final View view) {
        // check the "show scan button in bottom bar" -- if it is scan in bottom bar
        // do not show the floating menu either
        final boolean showAddMethods = !(AppConfig.isActionsShowScanButtonOnMain() && !AppConfig.isActionsShowScanButtonInBottomBar() && isConnected());
        final FloatingActionsMenu floatingActionsMenu = view.findViewById(ResourceIds.game_actions_menu);
        // Shown only when the scan button is on main, not in the bottom bar, and the attendee is
        // authenticated; hidden in every other case.
        floatingActionsMenu.setVisibility(showAddMethods ? View.GONE : View.VISIBLE);
        styleMenuColors(floatingActionsMenu);

        // if only one input method is configured, the menu button starts it directly
        final View menuButton = floatingActionsMenu.findViewById(ResourceIds.actions_menu_button);
        // styleFabColors changes this button only if it is a FloatingActionButton; any other view
        // keeps its look.
        styleFabColors(menuButton);

        // A null array or one with zero or several entries goes to the two-button branch; e.g.
        // ["scan"] makes the menu button open the scanner, ["manual","scan"] wires both buttons.
        final JSONArray methods = AppConfig.gameCodeInputMethods();
        if (methods != null && methods.length() == 1) {
            final String optString = methods.optString(0);
            if ("manual".equals(optString)) {
                menuButton.setOnClickListener(this::startManualEntry);
            }
            else if ("scan".equals(optString)) {
                menuButton.setOnClickListener(this::startScan);
            }
            else {
                // Any single value other than manual or scan only shows an invalid-input toast.
                menuButton.setOnClickListener(GameFragment2::showHelpMessage);
            }
        }
        // we have two buttons to pick from
        else {

            // Zero configured methods also end up here, wiring both buttons.
            final View scanButton = view.findViewById(ResourceIds.scan_button);
            styleFabColors(scanButton);
            // Each button collapses the menu before opening its screen so it does not stay
            // expanded.
            scanButton.setOnClickListener((v) -> closeMenuAndScan(floatingActionsMenu, v));

            final FloatingActionButton manualButton = view.findViewById(ResourceIds.manual_entry_button);
            styleFabColors(manualButton);
            manualButton.setOnClickListener((v) -> closeMenuAndManual(floatingActionsMenu, v));
        }
    }

    /**
     * BottomBarLocator may return null, in which case the bar is left untouched.
     */
    private void setupBottomBar(@NonNull final View view) {
        final BottomBarView barView = BottomBarLocator.find(view, ResourceIds.bottom_bar);
        if (barView == null) {
            return;
        }
        // draw the bar
        barView.updateColors();

        // Colors are applied even when the bar is then hidden; items are rebuilt only when
        // canShowConnections holds.
        if (!canShowConnections()) {
            barView.setVisibility(View.GONE);
            return;
        }
        else {
            barView.setVisibility(View.VISIBLE);
        }

        // clear any existing items
        barView.removeAllButtons();

        // Items are built in the order rules, scan, leaderboard; the rules item has no icon.
        if (AppConfig.isActionsEnableRules()) {
            new BottomBarItem.BarItemBuilder(
                    getString(StringRes.game_rules),
                    null
            ).setClickListener(GameFragment2::openGameRules).setBarView(barView)
                    .build();
        }

        // now show a scan button if we should
        if (AppConfig.isActionsShowScanButtonInBottomBar() &&
                AppConfig.isActionsShowScanButtonOnMain()) {
            // Both scan flags on is exactly the case where setupFloatingMenu hides the menu, so
            // scanning moves here; unlike the menu buttons, this item goes through
            // requestCameraPermission first.
            new BottomBarItem.BarItemBuilder(
                    getString(StringRes.scan),
                    requireContext().getDrawable(DrawableResIds.ic_scan)
            ).setClickListener(this::requestCameraPermission).setTint(Theme.getColor(requireContext(), ColorResIds.accent)).setBarView(barView)
                    .build();
        }

        if (canShowAttendeeList()) {
            new BottomBarItem.BarItemBuilder(
                    getString(StringRes.leaderboard),
                    null
            ).setClickListener(this::openLeaderboard).setBarView(barView)
                    .build();
        }
    }

    /**
     * Requires actions enabled, an authenticated attendee and the action_connections feature;
     * failing any hides the whole bar.
     */
    private boolean canShowConnections() {
        return AppConfig.isActionsEnabled() && isConnected() && FeatureRestrictions.getInstance().isFeatureEnabled(FeatureRestrictions.RestrictedFeature.action_connections);
    }

    private boolean isConnected() {
        return AttendeeService.getInstance().isAuthenticated();
    }

    private void startManualEntry(@NonNull final View view) {
        scanLauncher.openManualEntry(getContext());
    }

    private void startScan(@NonNull final View view) {
        scanLauncher.openScanner();
    }

    private static void showHelpMessage(@NonNull final View view) {
        Analytics.toast().setMessage(StringRes.invalid_input_method).show();
    }

    private void closeMenuAndScan(@NonNull final FloatingActionsMenu actionsMenu, @NonNull final View view) {
        actionsMenu.collapse();
        scanLauncher.openScanner();
    }

    private void closeMenuAndManual(@NonNull final FloatingActionsMenu actionsMenu, @NonNull final View view) {
        actionsMenu.collapse();
        scanLauncher.openManualEntry(getContext());
    }

    private static void openGameRules(@NonNull final View view) {
        ReplaceInfoUtil.postInfo(new Nav("/game_rules"));
    }

    /**
     * onRequestPermissionsResult opens the scanner when request code 8 comes back fully granted.
     */
    private void requestCameraPermission(@NonNull final View view) {
        scanLauncher.requestScan(requireContext(), cameraPermission, this);
    }

    private void openLeaderboard(@NonNull final View view) {
        // The force flag skips the attendee list check; otherwise the user is asked to log in.
        if (AppConfig.isActionsForceLeaderboardEnabled() || AttendeeService.getInstance().isAttendeeListEnabled()) {
            ReplaceInfoUtil.postInfo(new Nav("/leaderboard"));
        } else {
            requestLogin();
        }
    }

    /**
     * Consent follow-up: navigates only if the attendee list is enabled by then, otherwise nothing
     * happens.
     */
    private static void showLeaderboard() {
        if (AttendeeService.getInstance().isAttendeeListEnabled()) {
            ReplaceInfoUtil.postInfo(Nav.forPath("/leaderboard"));
        }
    }

    /**
     * Declining stores an opt-out and passes false consent; accepting clears it; either way
     * showLeaderboard is handed over as the follow-up.
     */
    private static void handleLoginResult(final boolean isResultOK) {
        SyncPrefs.setAttendeeListOptOut(!isResultOK);
        SettingsFragment.setConsent(isResultOK, GameFragment2::showLeaderboard);
    }

    @Override
    protected PagerAdapter createAdapter() {
        // Built from the current tabs field and kept for later tab events.
        return pagerAdapter2 = new TabPagerAdapter(getChildFragmentManager(), tabs);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false; the returned view is attached to the container by the fragment
        // system.
        return inflater.inflate(LayoutIds.fragment_game, container, false);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 8 is handled; a partial grant counts as denied.
        if (requestCode == 8) {
            if (cameraPermission.allResultsGranted(grantResults)) {
                scanLauncher.openScanner();
            } else {
                cameraPermission.showDeniedForResults(grantResults, getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // process a scanned code that is still waiting, then clear it
        final String qrNotParsed = SharedPrefsStore.getDefault().getString("pref_scanner_code", "");
        if (AndroidUtils.hasText(qrNotParsed)) {
            new QrCodeHandler().handle(qrNotParsed);
        }
        // Removal comes after handling and runs whether or not a code was found, so a stored code
        // is not handled again on a later resume.
        SharedPrefsStore.getDefault().remove("pref_scanner_code");
    }

    private void requestLogin() {
        new SnackbarPresenter().show(SemanticsStrings.actionNoPermissionMessage(), this, GameFragment2::handleLoginResult);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final AzimovTextView errorText = view.findViewById(ResourceIds.error_text);
        // load content, if we fail then we show an error message
        try {
            // Tabs are loaded before the superclass call so createAdapter, which passes tabs to
            // the adapter, has the list if it runs during that call.
            tabs = GameManager.getInstance().fetchSections();
            errorText.setVisibility(View.GONE);
            // Skipped on GameLoadException, yet the stats fragment, menu, bar and bus registration
            // below still run.
            super.onViewCreated(view, savedInstanceState);

        } catch (GameLoadException t) {
            // show failed to load
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(StringRes.game_load_failed));
        }

        // add the user stats fragment to its container
        UserStatsFragment tabContainerFragment = new UserStatsFragment();
        // A new stats fragment replaces the container content on each view creation; commit
        // applies it asynchronously.
        getChildFragmentManager().beginTransaction().replace(ResourceIds.user_stats_container, tabContainerFragment)
                .commit();

        setupFloatingMenu(view);

        setupBottomBar(view);

        // track Bluetooth as enabled for the game when it already is
        if (isConnected() && Product.getInstance().getComponent(BluetoothFeature.class).getRepository().isBeaconsEnabled()) {
            // Tracked on every view creation while authenticated with beacons enabled.
            GameManager.getInstance().track(ActionType.ENABLE_BLUETOOTH);
        }

        // register this listener
        EventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        // unregister this
        EventBus.unregister(this);
        // Unregistering first keeps events from reaching the adapter or refreshTabs while the view
        // is torn down.
        super.onDestroyView();
    }

    @Subscribe
    public void onGameTabsUpdated(final GameTabsEvent event) {
        // Needs pagerAdapter2 to exist, so createAdapter must have run first.
        final ArrayList<GameTab2> tabs = event.getTabs();
        // The new list goes into the adapter only; the fragment's tabs field is not changed here.
        pagerAdapter2.setTabs(tabs);
        // The strip shows only for two or more tabs; e.g. 1 tab gives GONE, 3 give VISIBLE.
        tabStrip.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);

        // refresh the tab strip and the pager
        tabStrip.updateTabs();
        pagerAdapter2.notifyDataSetChanged();
    }

    @Subscribe
    public void onAttendeeLogin(final AttendeeService.LoginEvent event) {
        // Login and profile refresh both reload the tabs and rebuild the screen through
        // refreshTabs.
        refreshTabs();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(final AttendeeService.RefreshEvent event) {
        refreshTabs();
    }

    private void refreshTabs() {
        final View view = getView();
        // An event may arrive while no view exists; then nothing is rebuilt.
        if (view == null) {
            return;
        }
        final AzimovTextView errorText = view.findViewById(ResourceIds.error_text);
        // load content, if we fail then we show an error message
        try {
            // On GameLoadException tabs keeps the previous list, and the rebuild below still runs
            // with it.
            tabs = GameManager.getInstance().fetchSections();
            errorText.setVisibility(View.GONE);

        } catch (GameLoadException t) {
            // show failed to load
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(StringRes.game_load_failed));
        }

        // Pager, menu and bar are rebuilt in that order after every reload attempt.
        setupViewPager(view);
        setupFloatingMenu(view);
        setupBottomBar(view);
    }

    /**
     * Each color is resolved separately and applied only when non-null, so a missing theme color
     * keeps the library default.
     */
    private void styleFabColors(@NonNull final View moveMap) {
        if (moveMap instanceof FloatingActionButton) {
            final FloatingActionButton fab = (FloatingActionButton) moveMap;
            final Integer normalColor = Theme.ColorBuilder.of(getActivity()).setDefaultResource(ColorResIds.fab_normal).resolveColorOrDefault();
            if (null != normalColor) {
                fab.setColorNormal(normalColor);
            }
            final Integer pressedColor = Theme.ColorBuilder.of(getActivity()).setDefaultResource(ColorResIds.fab_pressed).resolveColorOrDefault();
            if (null != pressedColor) {
                fab.setColorPressed(pressedColor);
            }
        }
    }

    /**
     * FloatingActionsMenu is given its add button colors by writing its private fields through
     * reflection.
     */
    private void styleMenuColors(@NonNull final FloatingActionsMenu menu) {

        // normal color
        final Integer normalColor = Theme.ColorBuilder.of(getActivity()).setDefaultResource(ColorResIds.fab_normal).resolveColorOrDefault();
        if (null != normalColor) {
            try {
                // getDeclaredField looks only at the runtime class itself, so a subclass instance
                // throws NoSuchFieldException, which is logged below.
                final Field field = menu.getClass().getDeclaredField("mAddButtonColorNormal");
                field.setAccessible(true);
                // The Integer color is unboxed for setInt; the field must be an int for this to
                // succeed.
                field.setInt(menu, normalColor);
            } catch (Exception e) {
                // Any failure is logged and the menu keeps its current normal color; the pressed
                // color is still attempted.
                LogUtil.logWarningOrError("Game_Fragment", "styleFloatingMenu", e);
            }
        }

        // pressed color
        final Integer pressedColor = Theme.ColorBuilder.of(getActivity()).setDefaultResource(ColorResIds.fab_pressed).resolveColorOrDefault();
        if (null != pressedColor) {
            try {
                final Field field = menu.getClass().getDeclaredField("mAddButtonColorPressed");
                field.setAccessible(true);
                field.setInt(menu, pressedColor);
            } catch (Exception e) {
                LogUtil.logWarningOrError("Game_Fragment", "styleFloatingMenu", e);
            }
        }
    }
}
