/*
 * Search results page for attendees. A loader with id 400 runs the attendee search for the query,
 * its cursor feeds an AttendeeCursorAdapter, and the row count is reported under "attendee". The
 * base class calls createAdapter from initList, which also sets the adapter field that the loader
 * callbacks use. Clicking a row reads the attendee id from the row's tag and refreshes that
 * attendee model.
 */
package app.search2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import app.util.SqlCursorLoader;
import app.util.ReplaceInfoUtil;
import app.config.SemanticsStrings;
import app.ui.adapters.AttendeeCursorAdapter;
import app.ui.adapters.BaseRowAdapter;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;

public class AttendeeSearchFragment extends BaseSearchFragment {

    private AttendeeCursorAdapter adapter = null;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The null check covers a reset that arrives before initList has created the adapter.
        // Swapping in null makes the adapter let go of the cursor the loader is about to close.
        if (adapter != null && loader.getId() == 400) {
            adapter.swapCursor(null);
        }
    }

    @Override
    protected SqlCursorLoader createSearchLoader(int id, String queryString) {

        // An empty query yields an empty loader instead of running a search.
        if (TextUtils.isEmpty(queryString)) {
            return SqlCursorLoader.createEmpty(getActivity());
        }

        if (id == 400) {
            return Attendee.searchAttendees(getContext(), queryString);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (isAdded() && cursor != null) {
            // Only loader 400 updates the list, but any finished loader that delivers a non-null
            // cursor has its count tracked.
            if (loader.getId() == 400) {
                adapter.setLimited(false);
                adapter.swapCursor(cursor);
            }
            trackResultCount("attendee", cursor.getCount());
        }
    }

    @Override
    protected void startLoading(Bundle args) {
        LoaderManager.getInstance(this).initLoader(400, args, this);
    }

    @Override
    protected BaseRowAdapter createAdapter() {
        return adapter = new AttendeeCursorAdapter(getActivity(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds a Long id; rows without one do nothing on click.
                Long userId = (Long) v.getTag();
                if (userId != null) {
                    ReplaceInfoUtil.refreshModel(new Attendee(userId));
                }
            }
        });
    }

    @Override
    public Drawable getEmptyImage() {
        return Theme.getDrawable("search_empty_attendee_image", true);
    }

    @Override
    public String getEmptyMessage() {
        return SemanticsStrings.searchEmptyAttendeeSubtitle();
    }

    @Override
    public String getEmptyTitle() {
        return SemanticsStrings.searchEmptyAttendeeTitle();
    }
}
