/*
 * Shows the user's favorites in one list built from four cursors: events, venues, event types and,
 * when the attendee session and list are enabled, attendees. Each cursor goes to its own adapter
 * inside a shared ListBuilder. restartLoader starts the loaders and records each one's bit in
 * pendingLoads. onLoadFinished swaps each cursor in and clears its bit, and only when no bits
 * remain does it show the list and decide on the empty view. The "type" argument filters every
 * query, and note changes, favorite changes and onResume rerun the loads.
 */
package app.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;

import app.core.ServiceHolder;
import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.NoteFavoritesDao;
import app.events2.FavoriteChangeEvent;
import app.ui.adapters.AttendeeCursorAdapter;
import app.ui.adapters.EventAdapter;
import app.ui.adapters.IndexWithSubtitlesAdapter;
import app.ui.adapters.VenueListAdapter;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.services.AttendeeService;

import com.squareup.otto.Subscribe;

import androidx.loader.content.Loader;

import lists.ListBuilder;

public class ListContentFragment extends EmptyStateListFragment {
    /**
     * Loader ids double as bit flags (1, 2, 4, 8), so pendingLoads can hold one bit for each load
     * still running.
     */
    private static final int LOAD_EVENTS = 1;
    private static final int LOAD_VENUES = 2;
    private static final int LOAD_ATTENDEES = 8;
    private static final int LOAD_EVENTTYPES = 4;

    private LoaderManager loaderManager;

    private EventAdapter listAdapter;
    private IndexWithSubtitlesAdapter venueAdapter;
    private VenueListAdapter eventAdapter;
    private AttendeeCursorAdapter mapAdapter;

    /**
     * Filter passed to every query. It stays empty without arguments but becomes null if the
     * arguments lack a "type" array.
     */
    private String[] types = new String[0];
    /**
     * Bits of the loads still running, and whether any finished load returned a row. restartLoader
     * resets both.
     */
    private int pendingLoads;
    private boolean hasResults;


    @Override
    protected SqlCursorLoader createCursorLoader() {
        // Returns no single cursor loader; the four loaders keyed by the ids above supply the
        // data.
        return null;
    }

    private static void postItemClick(View viewTag) {
        long serial = EventAdapter.getSerialFromTag(viewTag);
        ReplaceInfoUtil.refreshModel(new Event(serial));
    }

    /**
     * Creates the attendee adapter once and adds it to the list.
     */
    private void ensureMapAdapter() {
        // Created lazily, so the attendee section is added the first time sync is enabled, either
        // in initList or when attendee results arrive.
        if (mapAdapter == null) {
            mapAdapter = new AttendeeCursorAdapter(getActivity());
            mapAdapter.setFilterTag(SemanticsStrings.attendeeListAttendeesTitle());
            loaderAdapter.addAdapter(mapAdapter);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOAD_VENUES:
                return NoteFavoritesDao.buildVenueFavoritesQuery(getActivity(), types);

            case LOAD_ATTENDEES:
                return NoteFavoritesDao.buildAttendeeFavoritesQuery(getActivity(), types);

            case LOAD_EVENTTYPES:
                return NoteFavoritesDao.buildEventTypeFavoritesQuery(getActivity(), types);


            case LOAD_EVENTS:
                return NoteFavoritesDao.buildEventFavoritesQuery(getActivity(), types);


            default:
                // Unknown ids get an empty loader instead of null.
                return SqlCursorLoader.createEmpty(getSafeContext());

        }
    }

    @Override
    public void initList() {
        // Adapters are built only on the first call; later calls just restart the loads. They are
        // added in display order: events, venue index, venue list, then attendees.
        if (loaderAdapter == null) {
            Bundle b = getArguments();
            if (b != null) {
                types = b.getStringArray("type");
            }

            // Set up the loader and the ui.
            loaderAdapter = new ListBuilder();
            listAdapter = Product.getInstance()
                    .createCursorListItem(getActivity(), null, view -> postItemClick(view));
            listAdapter.setGroupByDay(true);
            listAdapter.setCompactDates(false);
            loaderAdapter.addAdapter(listAdapter);

            venueAdapter = new IndexWithSubtitlesAdapter(getActivity(), true);
            if (AppConfig.isFavNotesIndexUseDefaultHeader()) {
                venueAdapter.setGrouped(false);
                venueAdapter.setGroupKey(SemanticsStrings.searchIndexHeaderM());
            } else {
                venueAdapter.setGrouped(AppConfig.isFavoritesIndexShowAutoHeader());
                venueAdapter.setShowDateHeaders(AppConfig.isFavoritesIndexShowTierHeader());
            }
            loaderAdapter.addAdapter(venueAdapter);

            eventAdapter = new VenueListAdapter(this);
            eventAdapter.setSourceTag(SemanticsStrings.searchVenueHeaderM());
            loaderAdapter.addAdapter(eventAdapter);

            if (isSyncEnabled()) {
                ensureMapAdapter();
            }

            setListContent(loaderAdapter);
            setLoading(false);
        }

        restartLoader();
    }

    @Override
    public String getEmptyTitle() {
        return SemanticsStrings.notesEmptyTitle();
    }

    @Override
    public String getEmptyMessage() {
        return SemanticsStrings.notesEmptySubtitle();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOAD_VENUES:
                venueAdapter.swapCursor(data);
                // XOR clears this loader's bit: with 7 pending (1|2|4), the venues arriving leave
                // 5.
                pendingLoads ^= LOAD_VENUES;
                break;

            case LOAD_ATTENDEES:
                ensureMapAdapter();
                if (mapAdapter != null) {
                    mapAdapter.swapCursor(data);
                    pendingLoads ^= LOAD_ATTENDEES;
                }
                break;

            case LOAD_EVENTTYPES:
                eventAdapter.swapCursor(data);
                pendingLoads ^= LOAD_EVENTTYPES;
                break;


            case LOAD_EVENTS:
                listAdapter.swapCursor(data);
                pendingLoads ^= LOAD_EVENTS;
                break;


            default:
                break;
        }

        // One non-empty cursor from any loader is enough to hide the empty view once all loads are
        // in.
        hasResults |= (data != null && data.getCount() > 0);

        // Reaches 0 after the last outstanding loader reports: 7 becomes 5, then 4, then 0 for
        // venues, events, then event types.
        if (pendingLoads == 0) {
            setListContent(loaderAdapter);
            setLoading(true);
            setEmptyVisible(hasResults);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loaderManager = LoaderManager.getInstance(this);
    }



    @Subscribe
    public void onNoteChanged(NoteFavoritesDao.NotesChangedEvent event) {
        restartLoader();

    }

    @Subscribe
    public void onRegistrationStateChanged(ServiceHolder event) {
        // A registration change only redraws the event rows; no reload is started.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped until initList has built the adapters, since onLoadFinished swaps cursors into
        // them.
        if (loaderAdapter != null) {
            restartLoader();
        }
    }



    @Subscribe
    public void onStatusChange(FavoriteChangeEvent event) {
        reloadData();
    }



    @Override
    protected void restartLoader() {
        hasResults = false;
        pendingLoads = 0;

        // When the fragment is not added, no loader starts and pendingLoads stays 0. With sync
        // enabled all four bits are set, giving 15.
        if (isAdded()) {
            loaderManager.restartLoader(LOAD_EVENTS, null, this);
            pendingLoads |= LOAD_EVENTS;
            loaderManager.restartLoader(LOAD_VENUES, null, this);
            pendingLoads |= LOAD_VENUES;

            loaderManager.restartLoader(LOAD_EVENTTYPES, null, this);
            pendingLoads |= LOAD_EVENTTYPES;


            if (isSyncEnabled()) {
                loaderManager.restartLoader(LOAD_ATTENDEES, null, this);
                pendingLoads |= LOAD_ATTENDEES;
            }
        }
    }

    public boolean isSyncEnabled() {
        AttendeeService service = AttendeeService.getInstance();
        return service.isSessionValid() && service.isAttendeeListEnabled();
    }



    @Override
    public Drawable getEmptyIcon() {
        return null; }

    @Override
    public CharSequence getTitle() {
        return ""; }
}
