package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;
import app.config.AppConfig;
import app.events2.FavoriteChangeEvent;
import app.events2.Nav;
import app.res.StringRes;
import app.screenview.ScreenViewTracker;
import app.screenview.SessionListScreenView;
import app.ui.adapters.EventAdapter;
import app.util.ViewUtil;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventQuery;

/**
 * Event list for one category or type. initList reads the navigation into the fields below,
 * then builds the adapter and starts loader 0.
 */
public class AgendaListFragment extends SelectableListFragment {

    /**
     * Passed to setChildLinks in the query and taken from nav.isShowChildEvents().
     */
    private boolean onlyFavorites;
    /**
     * Passed to setParentLinks in the query. It is true only when the navigation level is
     * "bottom".
     */
    private boolean scrollToBottom;
    /**
     * Stays null unless the navigation section is "now" or "next", in any letter case.
     */
    private Event.EventPhase timeFilter;
    private boolean includeRange;

    /**
     * Session ID for the session being viewed
     */
    protected long sessionId = -1;

    /**
     * Type ID for the session being viewed
     */
    protected long typeId = -1;

    /**
     * Returns the key for sording
     *
     * @return The key
     */
    private String getTimeStartKey() {
        return AppConfig.eventListOrderBy();
    }

    /**
     * Returns TRUE if we are sorting by time start
     */
    private boolean isTimeStartSort() {
        // The sort key from config is matched literally. Any other key turns on name grouping and
        // the alpha indexer.
        return getTimeStartKey().equals("time_start");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int pId, Bundle pArgs) {
        switch (pId) {
            case 0:
                // Setup the event query
                EventQuery eq = new EventQuery().setTimeFilter(this.timeFilter)
                        .setTopFilterRef(typeId).setOrderBy(getTimeStartKey())
                        .setParentLinks(this.scrollToBottom)
                        .setChildLinks(this.onlyFavorites);

                // -1 means the navigation gave no category, so the query is not narrowed to one.
                if (sessionId != -1) {
                    // Set the category id to the sessionId
                    eq.setCategoryIds(String.valueOf(sessionId));
                    // With includeRange the query matches by parent ref instead of the exact
                    // category id.
                    if (this.includeRange) {
                        eq.setCategoryIds(null); // This overrides the above line
                        eq.setParentRef(sessionId);
                    }
                }

                return eq.createLoader();

            default:
                // Only loader id 0 is served. initLoader must use the same id.
                return null;
        }
    }

    @Override
    protected void initList() {
        super.initList();
        // Check if we have a sessionId
        final Nav nav = getNavigation();
        if (nav != null) {
            final String cat = nav.getCategory();
            if (!TextUtils.isEmpty(cat)) {
                // The category must be numeric, because Long.parseLong throws
                // NumberFormatException otherwise.
                this.sessionId = Long.parseLong(cat);
            }

            // Get the type id we're going for
            this.typeId = nav.getTopFilter();

            // Include the range of this session type?
            this.includeRange = nav.isAllLeaves();

            // What is the time phase?
            final String section = nav.getSection();
            if (!TextUtils.isEmpty(section)) {
                if (section.toLowerCase().equals("now")) {
                    // display now only
                    this.timeFilter = Event.EventPhase.NOW;
                } else if (section.toLowerCase().equals("next")) {
                    // only future events
                    this.timeFilter = Event.EventPhase.FUTURE;
                }
            }

            // Level
            final String level = nav.getLevel();
            if (!TextUtils.isEmpty(level)) {
                if (level.toLowerCase().equals("bottom")) {
                    this.scrollToBottom = true;
                }
            }

            this.onlyFavorites = nav.isShowChildEvents();
        }

        // Must run after sessionId is parsed, because addTitleView reads it to pick the title.
        this.addTitleView();

        // Return the adapter we need
        EventAdapter adapter = Product.getInstance().createCursorItem(getActivity(), null,
                this.itemClickListener);

        // Set compact
        adapter.setCompactDates(true);

        // Name sorting?
        adapter.setGroupByName(AppConfig.isEventListEnableAlphaHeader(!isTimeStartSort()));

        // Enable use name sort column
        adapter.setUseNameColumn(getSortReversed());

        this.cursorAdapter = adapter;

        // Set the adapter into the helper
        this.loaderAdapter.addAdapter(adapter);

        // Init the loader
        initLoader();
    }

    /**
     * Returns TRUE if the list index should be reverse sort
     *
     * @return TRUE or FALSE
     */
    protected Boolean getSortReversed() {
        return AppConfig.isEventListEnableScrollAlphaIndexer(!isTimeStartSort());
    }

    /**
     * Add a title view
     */
    protected void addTitleView() {
        // Check if we have one
        String title = this.sessionId != -1 ? EventCategory.getCategoryValue(this.sessionId) : getString(StringRes.defaultListTitle); // Show the default name for this
        // An empty title adds no header at all.
        if (!TextUtils.isEmpty(title)) {
            if (AppConfig.isSubcategoryListHeadersEnabled()) {
                // Check if we have a parent ref
                long parentRef = EventCategory.getCategoryId(this.sessionId);
                String parentName = null;
                // A parent id of 0 means there is no parent, so only the title is shown.
                if (parentRef != 0) {
                    parentName = EventCategory.getCategoryValue(parentRef);
                }
                this.loaderAdapter.addView(ViewUtil.createTitleRow(this.getActivity(), title,
                        parentName));
            } else {
                this.loaderAdapter.addView(ViewUtil.HeaderBuilder.create(this.getActivity(), title)
                        .build());
            }
        }
    }

    /**
     * Initialize the data loader
     */
    protected void initLoader() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Only favorite changes for Event redraw the list. The cursor is not reloaded.
     */
    @Subscribe
    public void onFavoriteChanged(FavoriteChangeEvent event) {
        // Not our event
        if (!event.isFor(Event.class)) {
            return;
        }

        // Refresh the adapter now
        this.cursorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        postScreenEvent();
    }

    /**
     * Notifies the screen tracker of the current session being looked at
     */
    protected void postScreenEvent() {
        final Nav nav = getNavigation();
        // Tracking is skipped when there is no navigation or the fragment is detached.
        if (nav != null && getContext() != null) {
            ScreenViewTracker.trackScreenView(new SessionListScreenView(nav));
        }
    }

}
