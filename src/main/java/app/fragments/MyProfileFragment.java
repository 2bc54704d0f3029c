package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.eventview.GridSpacingDecoration;
import app.events2.Nav;
import app.items.ListItem;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.screenview.ScreenViewTracker;
import app.screenview.UserProfileScreenView;
import app.ui.DialogLauncher;
import app.ui.adapters.SectionedGridAdapter;
import app.util.AndroidUtils;
import app.util.BottomBarLocator;
import app.util.ReplaceInfoUtil;
import actions.ResetAction;
import com.squareup.otto.Subscribe;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.BottomBarItem;
import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.view.BottomBarView;

import java.util.List;

/**
 * Implementation of My Profile (when logged)
 * This fragments shows a list of the features
 * available for a logged user and to edit profile data
 */
public class MyProfileFragment extends BaseFragment {

    /**
     * The tile list
     */
    private RecyclerView recyclerView;

    /**
     * The bottom bar
     */
    private BottomBarView bottomBar;

    /**
     * The grid adapter
     */
    private SectionedGridAdapter tileAdapter;

    /**
     * True if the login prompt should be shown
     */
    private boolean loginPromptPending = false;

    /**
     * The last known login status
     */
    private boolean loggedIn = false;

    /**
     * Rebuilds the bar from empty on every call, so repeated calls never stack buttons. The bar is
     * shown only while authenticated and is never hidden here. The login prompt appears at most
     * once per stored preference, and only when logged out with loginPromptPending set.
     */
    private void refreshBottomBar() {
        if (bottomBar != null) {
            bottomBar.removeAllButtons();
        }

        if (AttendeeService.getInstance().isAuthenticated()) {
            // show logout
            if (AppConfig.isShowMyProfileLogoutButton()) {
                String logout = getString(StringRes.logout);
                // Clicking this button runs clearDiscoveryFlag, which opens the logout dialog.
                new BottomBarItem.BarItemBuilder(logout, null).setClickAction(MyProfileFragment::clearDiscoveryFlag).
                        setBarView(bottomBar).
                        build();
            }

            // show the bar
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

        SharedPrefsStore store = SharedPrefsStore.getDefault();
        if (!loggedIn && !store.getBoolean("PREF_LOGIN_POPUP_SHOWED", false) && loginPromptPending) {
            // The flag is set before the prompt opens. The prompt's callbacks call back into this
            // method, and the flag stops them from reopening it.
            store.putBoolean("PREF_LOGIN_POPUP_SHOWED", true);
            showLoginPrompt();
        }
    }

    private void scheduleRefresh() {
        // Posted to the list's queue so the reload runs after the current event. Before
        // onViewCreated has set recyclerView this does nothing; onStart reloads the tiles later.
        if (recyclerView != null) {
            recyclerView.post(this::reloadTiles);
        }
    }

    /**
     * Show the logout dialog
     */
    private static void clearDiscoveryFlag() {
      DialogLauncher.createLogoutDialog(false);
    }

    /**
     * Reload all the tiles
     */
    private void reloadTiles() {
        // get the new items to show
        List<ListItem> tiles = Product.getInstance().createAccountHelper().getProfileItems();
        // Replaces every tile with freshly fetched profile items. tileAdapter must exist.
        tileAdapter.setItems(tiles);
    }

    private void showLoginPrompt() {
        // Cancel, failure and completion all end by refreshing the bar and reloading tiles,
        // whether or not authentication succeeded.
        AttendeeService.getInstance().requireLogin(getActivity(), new AttendeeService.SyncCallback() {
            private void refresh() {
                refreshBottomBar();
                scheduleRefresh();
            }

            @Override
            public void onUnknownResult() {
                refresh();
            }

            @Override
            public void onFailure() {
                refresh();
            }

            @Override
            public void onSuccess(boolean success) {
                if (AttendeeService.getInstance().isAuthenticated()) {
                    refreshBottomBar();
                    scheduleRefresh();
                } else {
                    refresh();
                }
            }
        });
    }

    /**
     * Unlike reloadTiles, this does not fetch the item list again. It does nothing before
     * onViewCreated has created the adapter.
     */
    private void refreshBadges() {
        // refresh the adapter
        if (tileAdapter != null) {
            tileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Report the screen view
     */
    protected void reportScreenView() {
        // Tracking is skipped while screen info or a context is missing.
        if (getNavigation() != null && getContext() != null) {
            ScreenViewTracker.trackScreenView(new UserProfileScreenView(getNavigation()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the status that onStart compares against and that the login prompt check reads.
        loggedIn = AttendeeService.getInstance().isAuthenticated();
        refreshBottomBar();
    }

    /**
     * Receive a badge activation
     *
     * @param syncEvent the sync event
     */
    @Subscribe
    public void onAttendeeBadgeActivated(AttendeeService.SyncEvent syncEvent) {
        scheduleRefresh();
    }

    /**
     * Receive login notification
     *
     * @param loginEvent the login event
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeService.LoginEvent loginEvent) {
        // Status is updated before the bar refresh so the prompt check sees the new value.
        loggedIn = AttendeeService.getInstance().isAuthenticated();
        refreshBottomBar();
        scheduleRefresh();
    }

    /**
     * Receive logout notification
     *
     * @param logoutOptions the logout event
     */
    @Subscribe
    public void onAttendeeLogout(AttendeeService.LogoutOptions logoutOptions) {
        // A logout cancels any pending login prompt.
        loginPromptPending = false;
        loggedIn = AttendeeService.getInstance().isAuthenticated();
        refreshBottomBar();
        scheduleRefresh();
    }

    /**
     * Receive profile updated notification
     *
     * @param updated the refresh event
     */
    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeService.RefreshEvent updated) {
        refreshBottomBar();
        scheduleRefresh();
    }

    /**
     * Receive badge update
     *
     * @param badgeUpdate the action
     */
    @Subscribe
    public void onBadgeUpdate(ResetAction badgeUpdate) {
        refreshBadges();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled in onCreate, so the @Subscribe handlers below receive events for the rest of the
        // fragment's life.
        enableEventBus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so only this screen's items remain.
        menu.clear();
        inflater.inflate(MenuIds.myProfile, menu);

        // check if we should add settings to the top bar
        if (!AppConfig.isMyProfileShowSettingsInTopBar()) {
            // Settings stays in the top bar only when the config asks for it.
            menu.removeItem(ResourceIds.actionSettings);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentMyProfile, container, false);
    }

    /**
     * Received a new message (or messages) blink the list
     */
    @Subscribe
    public void onNewDirectMessageReceived(AttendeeMessagingApi.NewMessagesEvent event) {
        // Badges refresh only when the event reports new messages.
        if (event.newMessages) {
            refreshBadges();
        }
    }

    /**
     * Refresh the profile screen
     *
     * @param event the event
     */
    @Subscribe
    public void onOnAttendeeDbReady(AttendeeService.ProfileEvent event) {
        scheduleRefresh();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (ResourceIds.actionSettings == i) {
            ReplaceInfoUtil.postInfo(Nav.forPath("/settings"));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        reportScreenView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        boolean currentStatus = AttendeeService.getInstance().isAuthenticated();
        // The bar is rebuilt only if the login status changed while stopped. Tiles are reloaded on
        // every start.
        if (currentStatus !=  loggedIn) {
            loggedIn = currentStatus;
            refreshBottomBar();
        }
        scheduleRefresh();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // find the bottom bar
        bottomBar = BottomBarLocator.find(view, ResourceIds.bottomBar);
        if (bottomBar != null) {
            bottomBar.updateColors();
            // The bar starts empty. onActivityCreated runs after this and fills it through
            // refreshBottomBar.
            bottomBar.removeAllButtons();
        }

        // get the grid size
        int gridSize = Theme.getIntValue("my_profile_tile_column_span", 2);
        // Theme defaults are 2 columns and 4 dp spacing.
        int spacing = Theme.getIntValue("my_profile_tile_padding", 4);

        // the adapter
        tileAdapter = new SectionedGridAdapter(getActivity(), gridSize);

        // grid layout
        GridLayoutManager layoutManager = new GridLayoutManager(Controller.getAppContext(), gridSize);
        // The adapter, layout manager and decoration must all use the same gridSize column count.
        layoutManager.setSpanSizeLookup(tileAdapter.getSpanSizeLookup());

        // the recycler view
        recyclerView = view.findViewById(ResourceIds.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        // Spacing is in dp and is converted to pixels here; for example, 4 dp becomes 8 px at
        // density 2.
        recyclerView.addItemDecoration(new GridSpacingDecoration(gridSize, AndroidUtils.dipToPixels(spacing), true));
        recyclerView.setAdapter(tileAdapter);
    }
}
