/*
 * Search results page for events, using loader id 100. The search runs on the current query, and
 * rows are rendered by an EventAdapter that the shared Product instance creates. Results are
 * reported under "session". A row click reads the event serial from the row's tag and schedules
 * that event's load. The fragment also listens on the event bus so that a ServiceHolder post
 * redraws the current rows without running the query again.
 */
package app.search2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.SearchQueries;
import com.selbero.azimov.model.Theme;

import app.core.ServiceHolder;

import com.squareup.otto.Subscribe;

import androidx.loader.content.Loader;

import app.util.SqlCursorLoader;

import app.config.SemanticsStrings;

import app.ui.adapters.EventAdapter;

import app.ui.adapters.BaseRowAdapter;

public class EventSearchFragment extends BaseSearchFragment {

    private EventAdapter adapter = null;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter is null until initList runs, so an early reset is ignored.
        if (adapter != null && loader.getId() == 100) {
            adapter.swapCursor(null);
        }
    }

    @Override
    protected SqlCursorLoader createSearchLoader(int id, String queryString) {

        if (TextUtils.isEmpty(queryString)) {
            return SqlCursorLoader.createEmpty(getActivity());
        }

        if (id == 100) {
            // Only a non-empty query for loader 100 reaches the event search; any other id gets
            // null.
            return SearchQueries.searchEvents(getActivity(), queryString, -1L, null);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (isAdded() && cursor != null) {
            if (loader.getId() == 100) {
                adapter.setLimited(false);
                adapter.swapCursor(cursor);
            }
            // Only loader 100 updates the list, but the count is tracked for any delivered
            // non-null cursor.
            trackResultCount("session", cursor.getCount());
        }
    }

    @Override
    protected void startLoading(Bundle args) {
        LoaderManager.getInstance(this).initLoader(100, args, this);
    }

    @Override
    protected BaseRowAdapter createAdapter() {

        adapter = Product.getInstance().createCursorItem(getActivity(), null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // -1 is treated as "no serial", and such clicks are ignored.
                long id = EventAdapter.getSerialFromTag(v);
                if (id != -1L) {
                    Event event = new Event(id);

                    event.scheduleLoad();
                }
            }
        });

        // Compact dates and the disabled index are set once, before the adapter receives any
        // cursor.
        adapter.setCompactDates(true);
        adapter.setIndexEnabled(false);
        return adapter;
    }

    @Override
    public Drawable getEmptyImage() {
        return Theme.getDrawable("search_empty_event_image", true);
    }

    @Override
    public String getEmptyMessage() {
        return SemanticsStrings.searchEmptyEventSubtitle();
    }

    @Override
    public String getEmptyTitle() {
        return SemanticsStrings.searchEmptyEventTitle();
    }

    /**
     * Opts this fragment into the event bus, which the subscriber method below relies on.
     */
    @Override
    protected boolean usesEventBus() {
        return true;
    }


    @Subscribe
    public void onRegistrationStateChanged(ServiceHolder state) {

        // notifyDataSetChanged rebinds rows from the current cursor without running the query
        // again. The null check covers a post that arrives before initList.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
