/*
 * Shows the attendee stream as a staggered grid of posts, or an empty view that says why the
 * stream cannot be shown. refreshContent is the central switch: it checks login, the attendee list
 * and the feature restriction, then either builds the empty state or wires up the grid,
 * pull-to-refresh and the post buttons. An ItemListPresenter created in onCreate loads the posts
 * and reports back through loadListener, which fills the adapter and hides the empty view. Bus
 * events for login, sync requests and profile readiness re-run the switch and reload posts, and
 * onResume reloads when the stream is usable.
 */
package app.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.ItemListPresenter;
import app.ui.adapters.SocialMessageAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FeatureRestrictions;
import com.selbero.azimov.services.MessageService;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.core.SyncPrefs;
import app.util.AndroidUtils;
import app.util.ReplaceInfoUtil;
import app.social.types.LinkMode;
import app.config.AppConfig;
import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import favorite.ui.ItemsListener;

import messaging.SyncRequest;

import app.events2.Nav;

import com.squareup.otto.Subscribe;

import common.ResultCallback;

/**
 * Fragment showing the attendee stream posts in a staggered grid.
 */
public class FeedFragment extends BaseFragment {

    private ItemListPresenter loader;
    private SocialMessageAdapter adapter;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private Button retryButton;
    private SwipeRefreshLayout swipeRefresh;

    private View placeholderView;
    private EmptyView emptyView;

    /**
     * Stays false until the presenter first reports items, so refreshContent shows the loading
     * state only before the first result arrives. showEmptyState resets it to false.
     */
    private boolean dataLoaded;

    private final ItemsListener loadListener = new ItemsListener() {
        @Override
        public void onItemsChanged() {
            dataLoaded = true;
            setRefreshing(false);
            // The adapter is null until showContent has run, so results that arrive earlier only
            // set dataLoaded and hide the empty view.
            if (adapter != null) {
                adapter.setItems(loader.getItems());

                // placeholderView is shown in place of an empty grid whenever the presenter has no
                // items.
                if (loader.hasItems()) {
                    placeholderView.setVisibility(View.GONE);
                } else {
                    placeholderView.setVisibility(View.VISIBLE);
                }
            }
            hideEmptyView();
        }
    };

    private void hideEmptyView() {
         if (emptyView != null) {
             emptyView.setVisibility(View.GONE);
         }
    }

    private void attachAdapter() {

        // The adapter is kept across repeated refreshContent calls. showEmptyState and onDestroy
        // clear it, so the next call builds a fresh one.
        if (adapter == null) {
            adapter = new SocialMessageAdapter();
            adapter.setConversationId(getNavigation().getSomeFilters());
            adapter.setListener(loader);
        }
        recyclerView.setAdapter(adapter);
    }

    private void sendPsnPost() {
        Nav nav = new Nav("/psn_post");
        ReplaceInfoUtil.postInfo(nav);
    }

    private void refreshContent() {

        // The order matters here. Availability returns early, loading is shown only before the
        // first data, and the content wiring needs an active session. As a result, an available
        // stream without a session stays in the loading state.
        if (!isStreamAvailable()) {
            showEmptyState();
            return;
        }

        if (!dataLoaded) {
            showLoading();
        }
        if (hasSession()) {
            showContent();
        }
    }

    private void showEmptyState() {

        dataLoaded = false;
        // Clearing the adapter here makes a later showContent attach a new adapter instead of
        // reusing the old one.
        adapter = null;

        // hide fab
        fab.setVisibility(View.GONE);

        // empty view
        EmptyView.Builder emptyViewBuilder = EmptyView.Builder.forView(emptyView);

        int titleRes;
        int messageRes;
        int state;

        // Branches are checked in order and the first match wins. Unauthenticated users get the
        // login texts in state 2 with the activity passed to the builder. A sync-enabled attendee
        // gets a join button. Everyone else gets either the empty title or the unavailable texts,
        // both in state 0.
        if (!AttendeeService.getInstance().isAuthenticated()) {
            titleRes = StringRes.streamLoginTitle;
            messageRes = StringRes.streamLoginMessage;
            emptyViewBuilder.setFragment(getActivity());
            state = 2;
        } else if (AttendeeService.getInstance().isSyncEnabled()) {
            titleRes = StringRes.streamJoinTitle;
            messageRes = StringRes.streamJoinMessage;

            emptyViewBuilder.setActionRes(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opts in to the attendee list, then asks for profile visibility. The success
                    // flag is ignored and the view is refreshed on the main thread either way.
                    SyncPrefs.setAttendeeListOptOut(false);

                    AttendeeService.getInstance().setProfileVisible(new ResultCallback() {
                        @Override
                        public void onResult(Boolean success) {
                            AndroidUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshContent();
                                }
                            });
                        }
                    });

                    // Set right after the request starts. This is the same state 1 that
                    // showLoading uses, and it holds until the callback re-runs refreshContent.
                    emptyView.setState(1);
                }
            }, StringRes.streamJoinAction);

            state = 0;
        } else if (AttendeeService.getInstance().isAttendeeListEnabled()
                && FeatureRestrictions.getInstance().isFeatureEnabled(FeatureRestrictions.RestrictedFeature.attendee_stream)) {
            titleRes = StringRes.streamEmptyTitle;
            messageRes = -1;
            state = 0;
        } else {
            titleRes = StringRes.streamUnavailableTitle;
            messageRes = StringRes.streamUnavailableMessage;
            state = 0;
        }

        emptyViewBuilder.setTitleRes(titleRes)
                .setMessageRes(messageRes)
                .build();

        emptyView.setState(state);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showContent() {

        fab.setVisibility(View.VISIBLE);
        // The retry button and the floating button both send the same "/psn_post" navigation.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPsnPost();
            }
        });

        attachAdapter();

        // Pull-to-refresh turns the spinner on and asks the presenter to refresh. loadListener
        // turns the spinner off when items arrive.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefreshing(true);
                loadPosts();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPsnPost();
            }
        });
    }

    private boolean isStreamAvailable() {
        return AttendeeService.getInstance().isAuthenticated()
                && AttendeeService.getInstance().isAttendeeListEnabled()
                && FeatureRestrictions.getInstance().isFeatureEnabled(FeatureRestrictions.RestrictedFeature.attendee_stream);
    }

    private boolean hasSession() {
        return AttendeeService.getInstance().hasActiveSession();
    }

    public int getColumnCount() {
        // The host activity must be a DualPanelActivity, because any other host makes this cast
        // throw ClassCastException.
        DualPanelActivity dualPanelActivity = (DualPanelActivity) getActivity();
        int sameNumberOfCols = AppConfig.psnMessageCollectionColumnsCount();
        int adjustedNumberOfCols = AppConfig.psnMessageCollectionColumnsCountLandscape();

        // While the controller is busy, the default count is used even in landscape. Otherwise the
        // landscape count applies when isLandscapeMode holds for the MASTER link mode this
        // fragment reports.
        if (dualPanelActivity.isControllerBusy()) {
            return sameNumberOfCols;
        }

        return AndroidUtils.isLandscapeMode(dualPanelActivity, getLinkMode()) ? adjustedNumberOfCols : sameNumberOfCols;
    }

    public void loadPosts() {
        // loader is null after onDestroy, so late bus events do nothing.
        if (loader != null) {
            loader.refresh();
        }
    }

    public void reloadData() {
        if (loader != null) {
            loader.checkSelection();
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(refreshing);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The column count is read only once, here, when the layout manager is created.
        // recyclerView was already found in onViewCreated, which runs before this callback.
        int columns = getColumnCount();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        refreshContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter gets the listener and the navigation filter before any view exists, and
        // attachAdapter later gives the same filter to the adapter.
        this.loader = new ItemListPresenter(loadListener);
        this.loader.setFilter(getNavigation().getSomeFilters());

        setHasOptionsMenu(true);

        enableEventBus();

        MessageService.getInstance().syncAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentFeed, container, false);
    }

    @Override
    public void onDestroy() {
        loader = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    public LinkMode getLinkMode() {
        return LinkMode.MASTER;
    }

    @Subscribe
    public void onLogin(AttendeeService.LoginEvent loginEvent) {
        refreshContent();
    }

    @Subscribe
    public void onMessageUpdate(SyncRequest syncRequest) {
        reloadData();
    }

    @Subscribe
    public void onOnAttendeeDbReady(AttendeeService.ProfileEvent event) {
        // Profile readiness can change both availability and session, so the view state is rebuilt
        // before the selection check and the post reload.
        refreshContent();
        reloadData();
        loadPosts();
    }

    @Override
    public void onResume() {
        super.onResume();

        // These are the same two conditions refreshContent needs before it shows the grid.
        if (isStreamAvailable() && hasSession()) {
            reloadData();
            loadPosts();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(ResourceIds.recyclerView);
        fab = (FloatingActionButton) view.findViewById(ResourceIds.fab);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(ResourceIds.swipeRefresh);
        placeholderView = view.findViewById(ResourceIds.placeholder);
        retryButton = (Button) view.findViewById(ResourceIds.postButton);
        emptyView = (EmptyView) view.findViewById(ResourceIds.emptyView);

        Integer backgroundColor = com.selbero.azimov.model.Theme.ColorBuilder.of(getContext()).setDefaultResource(ColorResIds.fabBackground).resolveColorOrDefault();
        Integer rippleColor = com.selbero.azimov.model.Theme.ColorBuilder.of(getContext()).setDefaultResource(ColorResIds.fabRipple).resolveColorOrDefault();
        // The theme colors are applied only when both resolve; otherwise the button keeps its
        // layout styling.
        if (backgroundColor != null && rippleColor != null) {
            fab.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
            fab.setRippleColor(rippleColor);
        }
    }
}
