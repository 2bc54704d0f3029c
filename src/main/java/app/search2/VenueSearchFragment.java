/*
 * Search results page for venues, using loader id 300. The venue search runs on the query, and the
 * cursor feeds a VenueListAdapter with its index turned off. Results are reported under "venue".
 * Row clicks go to onVenueClicked, which schedules a load of the venue whose id is stored in the
 * row's tag.
 */
package app.search2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.SearchQueries;
import com.selbero.azimov.model.Theme;

import androidx.loader.content.Loader;

import app.util.SqlCursorLoader;

import app.config.SemanticsStrings;

import app.ui.adapters.BaseRowAdapter;
import app.ui.adapters.VenueListAdapter;

public class VenueSearchFragment extends BaseSearchFragment {

    private VenueListAdapter adapter = null;

    /**
     * Rows whose tag holds no id are ignored; a Long tag starts a load of that venue.
     */
    private static void onVenueClicked(View view) {
        Long venueId = (Long) view.getTag();
        if (venueId != null) {
            new Venue(venueId).scheduleLoad();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter is null until initList runs, so an early reset is ignored.
        if (adapter != null && loader.getId() == 300) {
            adapter.swapCursor(null);
        }
    }

    @Override
    protected SqlCursorLoader createSearchLoader(int id, String queryString) {

        if (TextUtils.isEmpty(queryString)) {
            return SqlCursorLoader.createEmpty(getActivity());
        }

        if (id == 300) {
            // The query goes in the third argument; the first two are passed as empty strings.
            return SearchQueries.searchVenues(getActivity(), "", "", queryString);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only loader 300 updates the list, but the count is tracked for any delivered non-null
        // cursor.
        if (isAdded() && cursor != null) {
            if (loader.getId() == 300) {
                adapter.setLimited(false);
                adapter.swapCursor(cursor);
            }
            trackResultCount("venue", cursor.getCount());
        }
    }

    @Override
    protected void startLoading(Bundle args) {
        // initLoader reuses an existing loader with id 300 if there is one, so a repeated call
        // does not start a new search.
        LoaderManager.getInstance(this).initLoader(300, args, this);
    }

    @Override
    protected BaseRowAdapter createAdapter() {
        adapter = new VenueListAdapter(this, v -> onVenueClicked(v));
        adapter.setIndexEnabled(false);

        return adapter;
    }

    @Override
    public Drawable getEmptyImage() {
        return Theme.getDrawable("search_empty_venue_image", true);
    }

    @Override
    public String getEmptyMessage() {
        return SemanticsStrings.searchEmptyVenueSubtitle();
    }

    @Override
    public String getEmptyTitle() {
        return SemanticsStrings.searchEmptyVenueTitle();
    }
}
