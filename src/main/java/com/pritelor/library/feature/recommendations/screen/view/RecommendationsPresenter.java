/*
 * Drives a recommendations screen. It builds tag filters from the navigation query, fetches
 * recommendations through a use case, turns the result into row groups for the adapter, and
 * switches an empty view between loading, content and empty states. The constructor wires one
 * shared filters list into the data, list binder, tile factory and header, and subscribes to
 * refresh events from the chip data source. reloadData and the bottom-bar toggle both go through
 * fetchRecommendations. On success, items are mapped on an io thread into groups and handed to the
 * adapter on the main thread; on failure, the empty state is shown only if nothing is displayed
 * yet. The event bus is registered in onStart, the source is refreshed in onResume, and all
 * subscriptions are disposed in onDestroy.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.events2.Nav;
import app.recommendations2.LabelProvider;
import app.recommendations2.RecommendationsFeature;
import app.util.AndroidUtils;
import app.util.ApiSupport;
import app.util.ReplaceInfoUtil;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.BottomBarItem;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FeatureRestrictions;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.emptyview.EmptyView;

import recommendations2.RecommendationsComponent;

import ids.ViewIds;

import app.navigation.NavigationHost;

import recommendationdata.RecommendationGroup;
import recommendationdata.RecommendationsData;

import bus.EventBus;
import com.squareup.otto.Subscribe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import recommendations.ContentItem;
import recommendations.RecommendationsRequest;
import recommendations.RecommendationsResult;
import recommendations.RequestOptions;
import recommendations.TagFilter;

import java.util.ArrayList;
import java.util.List;

public class RecommendationsPresenter implements RecommendationsScreen {

    /**
     * Configuration of the recommendations
     */
    private final RecommendationsFeature dataComponent;
    /**
     * Label texts used for the bottom-bar button and passed to the empty-state builder.
     */
    private final LabelProvider strings;
    private final NavigationHost host;

    /**
     * Subscription
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Screen settings
     */
    protected final String screenKey;
    protected final Nav query;
    protected List<String> tagNames;

    /**
     * Tablet-style layout flag. fetchRecommendations recomputes it and pushes any change to the
     * layout helper and list binder.
     */
    private boolean isWideLayout;

    /**
     * The recommendations data
     */
    private final RecommendationsData recommendationsData;
    private final RecommendationsListBinder listBinder;
    private RecommendationsLayoutHelper layoutHelper;
    private final FilterChipGroup dataSource;
    private final RecommendationsAdapter adapter;

    /**
     * Items
     */
    private List<RecommendationGroup> items = new ArrayList<>();
    /**
     * Filled by buildFilters and shared by reference with the data, binder, view factory and each
     * request, so changing this list affects all of them.
     */
    protected List<TagFilter> filters = new ArrayList<>();

    /**
     * Views
     */
    private BottomBarView bottomBar;
    protected EmptyView emptyView;
    protected TextView emptyTitleView;
    protected TextView emptySubtitleView;
    protected ImageView emptyImageView;
    protected Button emptyButton;
    protected View loadingView;

    /**
     * Refresh result callback
     */
    protected RecommendationsScreen.ToggleListener refreshCallback = null;

    public RecommendationsPresenter(RecommendationsFeature dataComponent, NavigationHost host) {
        this.dataComponent = dataComponent;
        this.strings = dataComponent.getLabels();
        this.host = host;
        this.query = host.getNavigation();

        // Read source parameter
        String src = query.getSource();
        // An empty source is stored as a null screenKey. screenKey goes with the filters into
        // every request, the header and the chip data source.
        if (TextUtils.isEmpty(src)) {
            screenKey = null;
        } else {
            screenKey = src;
        }

        // Read the filters from the screen query
        buildFilters();
        tagNames = query.getDetailDisplayTypes();

        final FragmentActivity activity = host.getActivity();
        isWideLayout = AndroidUtils.isTabletLayout(activity, host.getLinkMode());

        // Prepare the data source
        this.recommendationsData = new RecommendationsData(
                dataComponent.getAppComponent().createRecommendationsConfig(),
                filters
        );
        // buildFilters has already filled filters at this point, which is required because the
        // data and binder receive that same list.
        this.listBinder = createListBinder(recommendationsData, filters, tagNames, isWideLayout);
        final TileViewFactory viewFactory = createViewFactory(activity, query, screenKey, filters);
        this.layoutHelper = createLayoutHelper(viewFactory, isWideLayout);
        this.dataSource = new FilterChipGroup(dataComponent,
                recommendationsData, screenKey, activity);

        // Create the adapter
        adapter = new RecommendationsAdapter(
                dataSource.getHolderFactory(),
                dataSource.getItemClickListener(),
                dataSource.getRatingClickListener(),
                layoutHelper);

        // Each refresh event from the chip data source triggers a full reload on the main thread.
        // The subscription lasts until onDestroy.
        disposables.add(dataSource.getRefreshEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> onRefreshEvent(v)));
    }

    @Override
    public void addHeader(ViewGroup viewGroup) {
        // Add module into view
        dataComponent.createScreenModule().bindHeader(screenKey, filters, viewGroup);
    }

    // Attendee events
    @Subscribe
    public void onAttendeeLogin(AttendeeService.ProfileEvent event) {
        reloadData();
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeService.LoginEvent event) {
        reloadData();
    }

    /**
     * Shows state 1 while login is required. Failure or an unknown result returns the view to
     * state 0; success changes nothing here.
     */
    private void requestLogin(View view) {
        final FragmentActivity activity = host.getActivity();
        if (activity != null) {
            emptyView.setState(1);
            AttendeeService.getInstance().requireLogin(
                    activity,
                    new AttendeeService.SyncCallback() {
                        @Override
                        public void onUnknownResult() {
                            emptyView.setState(0);
                        }

                        @Override
                        public void onFailure() {
                            emptyView.setState(0);
                        }

                        @Override
                        public void onSuccess(boolean wasModified) {
                        }
                    }
            );
        }
    }

    private void startLogin(View view) {
        final FragmentActivity activity = host.getActivity();
        if (activity != null) {
            AttendeeService.getInstance().prepareLogin(activity, this::onLoginResult);
        }
    }

    /**
     * Null or false results are ignored; only a confirmed success reloads.
     */
    private void onLoginResult(Boolean success) {
        if (success != null && success) {
            reloadData();
        }
    }

    /**
     * Static because it only posts a navigation request to the tags screen, with the attendee id
     * as its serial.
     */
    private static void openTagsSelection(View v) {
        // Create a nav request
        final Nav r = new Nav("/tags_selection");
        r.setSerial(String.valueOf(AttendeeService.getInstance().getAttendeeId()));
        ReplaceInfoUtil.postInfo(r);
    }

    // Load events
    private void onLoadSuccess(RecommendationsResult results) throws Exception {
        // Items are mapped and shown asynchronously, while the bottom bar is updated right away
        // from the same result.
        subscribeToItems(results.getItems());
        updateBottomBar(results.isFiltersEnabled(), results.isBottomBarVisible());

        // refreshCallback is a one-shot listener: it is told of success here and then dropped, so
        // later loads do not call it again.
        if (refreshCallback != null) {
            refreshCallback.onToggle(true);
            refreshCallback = null;
        }
    }

    private void onLoadError(Throwable throwable) throws Exception {
        // Rows already shown are kept on failure. Only an empty adapter falls back to the empty
        // state, after the network check.
        if (adapter.getCount() < 1) {
            ApiSupport.requireNetwork();
            showEmptyState(createEmptyState());
        }

        if (refreshCallback != null) {
            refreshCallback.onToggle(false);
            refreshCallback = null;
        }
    }

    private void onRefreshEvent(Boolean b) throws Exception {
        reloadData();
    }

    private void onToggleFilter(boolean isOn, View view) {
        // Requests the opposite of the current filter state, so a result with filters on leads to
        // options built from false.
        final RequestOptions opt = new RequestOptions(!isOn);
        final RecommendationsRequest request = new RecommendationsRequest(screenKey, filters, opt);
        fetchRecommendations(request);
    }

    private void onItemsLoaded(List<?> groups) throws Exception {
        // Unchecked cast; the list comes from listBinder.toGroup in subscribeToItems.
        items = (List<RecommendationGroup>) groups;
        adapter.setItems(items);

        // An empty list switches to the empty state; otherwise the adapter's rows show.
        if (items.isEmpty()) {
            showEmptyState(createEmptyState());
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as onLoadError: errors replace the screen only when no rows exist.
     */
    private void onItemsError(Throwable throwable) throws Exception {
        if (adapter.getCount() < 1) {
            ApiSupport.requireNetwork();
            showEmptyState(createEmptyState());
        }
    }

    /**
     * Update bottom bar
     */
    private void updateBottomBar(boolean isFilterOn, boolean isVisible) {
        // Does nothing until setBottomBar has supplied a bar. The button is rebuilt each time so
        // its label and click action follow the latest filter state.
        if (bottomBar != null) {
            bottomBar.removeAllButtons();

            // Update labels
            final String btnLabel = isFilterOn ? strings.getOnNowLabel() : strings.getShowAllLabel();
            final BottomBarItem.BarItemBuilder builder = new BottomBarItem.BarItemBuilder(btnLabel, null);
            // isFilterOn is captured when the button is built, so a click sends the opposite of
            // the state this button was built for.
            builder.setBarView(bottomBar)
                    .setClickListener(v -> onToggleFilter(isFilterOn, v))
                    .build();

            // Update visibility
            int resId = isVisible ? View.VISIBLE : View.GONE;
            bottomBar.setVisibility(resId);
        }
    }

    private void subscribeToItems(List<ContentItem> items) {
        // Both conversions run on the io scheduler; results and errors come back on the main
        // thread.
        disposables.add(Observable.just(items)
                .map(recommendationsData::toRecommendation)
                .map(listBinder::toGroup)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemsLoaded, this::onItemsError));
    }

    /**
     * Build filters
     */
    private void buildFilters() {
        // Clearing first keeps the list to at most one filter, built only from the first object
        // type.
        filters.clear();

        String[] objectTypes = query.getObjTypes();
        if (objectTypes != null) {
            if (objectTypes.length != 0) {
                // Read tag name
                final String tagType = objectTypes[0];

                // Read subtype
                String tagSubtype = query.getParam("sub_type");
                // An empty sub_type param is stored as null, like an empty source.
                if (TextUtils.isEmpty(tagSubtype)) {
                    tagSubtype = null;
                }

                // Add tag
                TagFilter tag = new TagFilter(tagType, tagSubtype);
                filters.add(tag);
            }
        }
    }

    /**
     * New recommendations request
     */
    private void fetchRecommendations(RecommendationsRequest request) {
        // Check screen layout
        final boolean isTablet = AndroidUtils.isTabletLayout(host.getActivity(), host.getLinkMode());
        // The tablet check repeats on every fetch because the layout mode can change between
        // loads. The helper and binder are updated only when it changes.
        if (isTablet != isWideLayout) {
            isWideLayout = isTablet;
            layoutHelper.setWideLayout(isTablet);
            listBinder.setWideLayout(isWideLayout);
        }

        // Show loading indicator
        emptyView.setVisibility(View.VISIBLE);
        // emptyView must already exist, so getEmptyView has to run before any fetch.
        emptyView.setState(1);

        // The true flag on observeOn delays errors until queued results have been delivered on the
        // main thread.
        disposables.add(dataComponent.getAppComponent().createRecommendationUseCase().execute(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(this::onLoadSuccess, this::onLoadError));
    }

    protected void showEmptyState(EmptyState state) {
        // Texts, image and button are filled only for state 0. Any other state just switches the
        // empty view and hides the loading view.
        if (state.getState() == 0) {
            // Populate empty state with info
            emptyTitleView.setText(state.getTitle());
            emptyTitleView.setVisibility(View.VISIBLE);
            emptySubtitleView.setText(state.getMessage());
            emptySubtitleView.setVisibility(View.VISIBLE);
            emptyImageView.setImageResource(state.getImageRes());
            emptyImageView.setVisibility(View.VISIBLE);

            // Check if button needs to be visible
            View.OnClickListener clickListener = state.getClickListener();

            // Without a click listener the button is hidden rather than left with an old action.
            if (clickListener != null) {
                emptyButton.setText(state.getActionText());
                emptyButton.setOnClickListener(clickListener);
                emptyButton.setVisibility(View.VISIBLE);
            } else {
                emptyButton.setVisibility(View.GONE);
            }
        }

        emptyView.setState(state.getState());

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    //region Interface
    @Override
    public void onCreate(Bundle savedInstanceState) {

    }


    @Override
    public void onStart() {
        // Bus events such as login and profile changes reach the handlers only between onStart and
        // onStop.
        EventBus.register(this);
    }

    @Override
    public void onResume() {
        // Each resume refreshes the chip source, and any refresh event it emits leads to a reload.
        dataSource.refresh();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
    }

    /**
     * Disposing cancels pending loads, item mapping and the refresh subscription before the source
     * is released.
     */
    @Override
    public void onDestroy() {
        // Clear subscriptions
        disposables.dispose();

        // Release data source
        dataSource.release();
        layoutHelper = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void reloadData() {
        // Reloads with null options, whereas the bottom-bar toggle passes an explicit boolean.
        final RecommendationsRequest r = new RecommendationsRequest(screenKey, filters, new RequestOptions(null));
        fetchRecommendations(r);
    }

    @Override
    public boolean canLoadMore() {
        // Results arrive in one request, so paging is off.
        return false;
    }

    /**
     * Each call builds a new empty view and replaces the field references, so later state changes
     * act on the latest one. Its initial state comes from createEmptyState at that moment.
     */
    @Override
    public EmptyView getEmptyView() {
        // Create a new empty view
        emptyView = EmptyView.Builder.forView(new EmptyView(host.getActivity())).build();

        // Update the views
        final View emptyContentView = emptyView.getViewAt(0);

        emptyTitleView = (TextView) emptyContentView.findViewById(ViewIds.empty_title);
        emptySubtitleView = (TextView) emptyContentView.findViewById(ViewIds.empty_message);
        emptyImageView = (ImageView) emptyContentView.findViewById(ViewIds.empty_image);
        emptyButton = (Button) emptyContentView.findViewById(ViewIds.empty_button);

        showEmptyState(createEmptyState());

        return emptyView;
    }

    @Override
    public void setBottomBar(BottomBarView bar) {
        if (bar == null) {
            return;
        }

        this.bottomBar = bar;
        this.bottomBar.updateColors();
        // A new bar starts hidden, with the show-all label, until a load result sets it.
        updateBottomBar(false, false);
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * These factory methods are protected so subclasses can supply their own binder, tile factory,
     * layout helper or empty state.
     */
    protected RecommendationsListBinder createListBinder(RecommendationsData data, List<TagFilter> filters, List<String> tagNames, boolean isTablet) {
        return new RecommendationsListBinder(data, filters, tagNames, isTablet);
    }

    protected TileViewFactory createViewFactory(Activity activity, Nav request, String screen, List<TagFilter> filters) {
        return new TileViewFactory(activity, request, screen, filters);
    }

    protected RecommendationsLayoutHelper createLayoutHelper(TileViewFactory factory, boolean isWide) {
        return new RecommendationsLayoutHelper(factory, isWide);
    }

    /**
     * Picks at most one button action, checked in order: login when not authenticated, login
     * confirmation when confirmation is pending, and tag selection when there is an "a" filter, an
     * active session and the config allows it. Otherwise the state has no button.
     */
    protected EmptyState createEmptyState() {
        final AttendeeService service = AttendeeService.getInstance();

        // Read from the product-wide component rather than from dataComponent. It only gates the
        // tag-selection action.
        final boolean isEnabled = Product.getInstance().getComponent(RecommendationsComponent.class).createRecommendationsConfig().isShowAddTagsButton();

        // Check if there is an attendee tag filter
        boolean hasTagFilter = false;
        for (TagFilter f : filters) {
            // f.getType() must not be null here, since equals is called on it.
            if (f.getType().equals("a")) {
                hasTagFilter = true;
                break;
            }
        }

        /*
         * Create the empty state
         */
        final EmptyState.Builder builder = new EmptyState.Builder(strings)
                .setHost(service)
                .setFilters(hasTagFilter)
                .setAttendeeListEnabled(FeatureRestrictions.getInstance()
                        .isFeatureEnabled(FeatureRestrictions.RestrictedFeature.attendee_list));

        /*
         * Setup click listeners
         */
        if (!service.isAuthenticated()) {
            // Not signed in - prompt login
            builder.setClickListener(this::requestLogin);
        } else if (service.requiresConfirmation()) {
            // If it is auth'd but not confirmed - confirm login
            builder.setClickListener(this::startLogin);
        } else if (hasTagFilter && service.hasActiveSession() && isEnabled) {
            // Authenticated - prompt tag selection
            builder.setClickListener(RecommendationsPresenter::openTagsSelection);
        }

        return builder.build();
    }
    //endregion
}
