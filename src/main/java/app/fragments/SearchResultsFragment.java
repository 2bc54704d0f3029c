/*
 * Runs one search across sessions, index entries, venues and attendees, each shown by its own
 * adapter section in a combined list. setupAdapter decides which sections exist from config flags
 * and session state. startLoading then restarts one loader per section, keyed by id: 100 plus the
 * session group index, 200 for venues, 300 plus the index group index, and 400 for attendees.
 * createSearchLoader, onLoadFinished and onLoaderReset decode the same ids to pick the query and
 * the adapter, and each finished load is tracked for analytics. Query text arrives through the
 * event bus while the fragment is started.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.SearchQueries;
import com.selbero.azimov.services.AttendeeService;

import app.core.ServiceHolder;

import java.util.ArrayList;
import java.util.List;

import metrics.MetricsComponent;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import app.ui.adapters.EventAdapter;
import app.ui.adapters.VenueListAdapter;
import app.ui.adapters.IndexWithSubtitlesAdapter;
import app.ui.adapters.AttendeeCursorAdapter;

import app.util.SqlCursorLoader;

import favorite.ConfigReader;

import tracking.SearchRequest;

import bus.EventBus;

import com.squareup.otto.Subscribe;

import lists.ListBuilder;

/**
 * Fragment that shows search results
 */
public class SearchResultsFragment extends SearchListFragment {

    private String[] sessionTypes;
    protected String[] entityTypes;
    private boolean sessionTypesGeneric;
    private boolean entityTypesGeneric;

    protected VenueListAdapter venueAdapter = null;
    private AttendeeCursorAdapter attendeeAdapter;
    private List<EventAdapter> sessionAdapters = null;
    protected List<IndexWithSubtitlesAdapter> entityAdapters;
    /**
     * Stays -1 unless newInstance supplies a serial, and it is passed to the session and index
     * queries.
     */
    private Long eventId = -1L;

    public static SearchResultsFragment newInstance(long eventSerial) {
        SearchResultsFragment instance = new SearchResultsFragment();
        instance.eventId = eventSerial;
        return instance;
    }

    private void addAttendeeAdapter(ListBuilder listBuilder) {
        this.attendeeAdapter = new AttendeeCursorAdapter(getActivity());
        listBuilder.addAdapter(attendeeAdapter);
    }

    private void addSessionAdapters(ListBuilder listBuilder) {
        if (AppConfig.isSearchShowEventCategory()) {
            sessionTypes = Event.getGroupNames(getActivity());
        } else {
            sessionTypes = null;
        }
        // Falls back to a single generic session section when grouping is off or yields no names,
        // so this method always creates at least one session adapter.
        sessionTypesGeneric = sessionTypes == null || sessionTypes.length == 0;
        if (sessionTypesGeneric) {
            sessionTypes = new String[]{SemanticsStrings.searchEventHeaderM()};
        }
        // Adapter i serves loader id 100 + i, so this list must stay in the same order as
        // sessionTypes.
        sessionAdapters = new ArrayList<>(sessionTypes.length);
        for (int i = 0; i < sessionTypes.length; i++) {
            EventAdapter adapter = Product.getInstance().createCursorItem(getActivity(), null, SearchResultsFragment::onSessionClicked);
            adapter.setCompactDates(true);
            adapter.setShowHeader(true);
            adapter.setIndexEnabled(false);
            sessionAdapters.add(adapter);
            listBuilder.addAdapter(adapter);
        }
    }

    private boolean isAttendeeSearchEnabled() {
        return AppConfig.isEnableAttendeeSearch() && AttendeeService.getInstance().hasActiveSession();
    }

    private static void onSessionClicked(final View v) {
        // Reads the event serial from the clicked row's tag and schedules a load for that event.
        long eventSerial = EventAdapter.getSerialFromTag(v);
        new Event(eventSerial).scheduleLoad();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();

        // Ids are decoded in the same ranges as in startLoading. For example, id 102 clears the
        // third session adapter and id 301 clears the second index adapter.
        if (id >= 100 && id < 200) {
            EventAdapter adapter = sessionAdapters.get(id - 100);
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        } else {
            if (id == 200) {
                if (venueAdapter != null) {
                    venueAdapter.swapCursor(null);
                    return;
                }
            }
            if (id == 400) {
                if (attendeeAdapter != null) {
                    attendeeAdapter.swapCursor(null);
                    return;
                }
            }
            if (id >= 300) {
                IndexWithSubtitlesAdapter adapter = entityAdapters.get(id - 300);
                if (adapter != null) {
                    adapter.swapCursor(null);
                }
            }
        }
    }

    @Override
    protected SqlCursorLoader createSearchLoader(int id, String query) {
        // An empty query gets an empty loader from SqlCursorLoader instead of a search, and this
        // check comes before any id is decoded.
        if (TextUtils.isEmpty(query)) {
            return SqlCursorLoader.createEmpty(getSafeContext());
        }

        if (id >= 100 && id < 200) {
            String eventType = null;
            // The group name is used only when real groups were loaded; with the generic fallback,
            // eventType stays null.
            if (AppConfig.isSearchShowEventCategory() && !sessionTypesGeneric) {
                eventType = sessionTypes[id - 100];
            }
            return SearchQueries.searchEvents(getActivity(), query, eventId, eventType);
        } else if (id == 200) {
            return SearchQueries.searchVenues(getActivity(), "", "", query);
        } else if (id == 400) {
            return Attendee.searchAttendees(getSafeContext(), query);
        } else if (id >= 300) {
            String indexKind = null;
            String[] indexTypes = null;
            if (AppConfig.isSearchShowEventTypeCategory() && !entityTypesGeneric) {
                indexKind = entityTypes[id - 300];
            }
            // Logged-out users get the configured exclusion list, but an enabled ConfigReader then
            // replaces it with its single primary key.
            if (!AttendeeService.getInstance().isAuthenticated()) {
                indexTypes = AppConfig.excludedIndexDisplayTypesNonLoggedIn();
            }
            ConfigReader configReader = new ConfigReader();
            if (configReader.isEnabled()) {
                indexTypes = new String[]{configReader.getPrimaryKey()};
            }
            return SearchQueries.searchEventTypes(getActivity(), query, eventId, indexKind, indexTypes);
        } else {
            return null;
        }
    }

    @Override
    protected int getMinQueryLength() {
        return AppConfig.searchMinChar();
    }

    @Override
    protected void setupAdapter(ListBuilder listBuilder) {

        // Sections are added in this order: sessions, index entries, venues, attendees.
        // startLoading reads sessionTypes and entityTypes, which only these helpers fill, so it
        // must see the same flags.
        if (AppConfig.isEnableEventSearch()) {
            addSessionAdapters(listBuilder);
        }

        if (AppConfig.isIndexSearchEnabled()) {
            addEntityAdapters(listBuilder);
        }

        if (AppConfig.isVenueSearchEnabled()) {
            addVenueAdapter(listBuilder);
        }

        if (isAttendeeSearchEnabled()) {
            addAttendeeAdapter(listBuilder);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (isAdded() && cursor != null) {
            int id = loader.getId();

            if (id >= 100 && id < 200) {
                int index = (id - 100);
                // The header pairs the result count with the group name. For example, a load for
                // id 101 titles the second session adapter with its count and sessionTypes[1].
                sessionAdapters.get(index).setHeaderText(buildResultsTitle(cursor.getCount(), sessionTypes[index]));
                sessionAdapters.get(index).setLimited(false);
                sessionAdapters.get(index).swapCursor(cursor);

                trackSearch("session", cursor.getCount());

            } else if (id == 200) {

                venueAdapter.setSourceTag(buildResultsTitle(cursor.getCount(), SemanticsStrings.searchVenueHeaderM()));
                venueAdapter.setLimited(false);
                venueAdapter.swapCursor(cursor);

                trackSearch("venue", cursor.getCount());

            } else if (id == 400) {
                attendeeAdapter.setFilterTag(buildResultsTitle(cursor.getCount(), SemanticsStrings.attendeeSearchHeader()));
                attendeeAdapter.swapCursor(cursor);

                trackSearch("attendee", cursor.getCount());

            } else if (id >= 300) {

                int index = (id - 300);

                entityAdapters.get(index).setGrouped(false);
                entityAdapters.get(index).setGroupKey(buildResultsTitle(cursor.getCount(), entityTypes[index]));
                entityAdapters.get(index).setLimited(false);
                entityAdapters.get(index).swapCursor(cursor);

                trackSearch("entity", cursor.getCount());
            }
        }
    }

    @Override
    protected void startLoading(Bundle args) {

        if (AppConfig.isEnableEventSearch()) {
            // Needs sessionTypes to have been filled by setupAdapter under the same flag, so the
            // loop length matches the adapters created there.
            for (int i = 0; i < sessionTypes.length; i++) {
                LoaderManager.getInstance(this).restartLoader(100 + i, args, this);
            }
        }

        if (AppConfig.isVenueSearchEnabled()) {
            LoaderManager.getInstance(this).restartLoader(200, args, this);
        }

        if (AppConfig.isIndexSearchEnabled()) {

            for (int i = 0; i < entityTypes.length; i++) {
                LoaderManager.getInstance(this).restartLoader(300 + i, args, this);
            }
        }

        // The adapter check keeps the attendee loader off when attendee search becomes available
        // after setupAdapter ran without it.
        if (isAttendeeSearchEnabled() && attendeeAdapter != null) {
            LoaderManager.getInstance(this).restartLoader(400, args, this);
        }
    }

    protected void addEntityAdapters(ListBuilder listBuilder) {

        if (AppConfig.isSearchShowEventTypeCategory()) {
            entityTypes = EventType.getGroupNames();
        } else {
            entityTypes = null;
        }

        entityTypesGeneric = entityTypes == null || entityTypes.length == 0;
        if (entityTypesGeneric) {
            entityTypes = new String[]{SemanticsStrings.searchIndexHeaderM()};
        }

        entityAdapters = new ArrayList<IndexWithSubtitlesAdapter>(entityTypes.length);
        for (int i = 0; i < entityTypes.length; i++) {
            IndexWithSubtitlesAdapter adapter = new IndexWithSubtitlesAdapter(getActivity(), true);
            adapter.setIndexEnabled(false);
            entityAdapters.add(adapter);
            listBuilder.addAdapter(adapter);
        }
    }

    protected void addVenueAdapter(ListBuilder listBuilder) {
        this.venueAdapter = new VenueListAdapter(this);
        this.venueAdapter.setIndexEnabled(false);
        listBuilder.addAdapter(venueAdapter);
    }

    protected void trackSearch(String kind, int results) {
        // Each finished section is tracked on its own, and only when the query is longer than the
        // minimum. With a minimum of 3, "abc" is not tracked and "abcd" is.
        if (lastQuery.length() > getMinQueryLength()) {
            Product.getInstance().getComponent(MetricsComponent.class)
                    .getAnalyticsTrackUseCase()
                    .track(new SearchRequest(lastQuery, kind, results));
        }
    }

    private static SearchRequest passThrough(SearchRequest searchRequest) {
        return searchRequest;
    }

    @Subscribe
    public void onRegistrationStateChanged(ServiceHolder holder) {
        // Only the session adapters are redrawn on this event.
        if (this.sessionAdapters != null && !this.sessionAdapters.isEmpty()) {
            for (BaseAdapter adapter : this.sessionAdapters) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onSearchTextAvailable(SearchQuery searchQuery) {
        // Passes queries delivered by the bus to the base search handling in onQueryChanged.
        onQueryChanged(searchQuery);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so queries posted while stopped are not
        // received.
        EventBus.register(this);
    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
