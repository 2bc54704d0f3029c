/*
 * Search results page for event types, using loader id 200. The loader narrows the displayed types
 * by sign-in state and a config switch. The finished cursor goes to an IndexWithSubtitlesAdapter
 * with grouping, the limit and the index turned off. A row click schedules a load of the event
 * type whose serial is stored in the row's tag, and result counts are reported under "entity".
 */
package app.search2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.SearchQueries;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import favorite.ConfigReader;

import androidx.loader.content.Loader;

import app.util.SqlCursorLoader;

import app.ui.adapters.IndexWithSubtitlesAdapter;
import app.ui.adapters.BaseRowAdapter;

public class EntitySearchFragment extends BaseSearchFragment {

    private IndexWithSubtitlesAdapter adapter = null;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter is null until initList runs, so an early reset is ignored.
        if (adapter != null && loader.getId() == 200) {
            adapter.swapCursor(null);
        }
    }

    @Override
    protected SqlCursorLoader createSearchLoader(int id, String queryString) {

        if (TextUtils.isEmpty(queryString)) {
            return SqlCursorLoader.createEmpty(getActivity());
        }

        // Stays null when the attendee is authenticated and the switch is off. For example, a
        // signed-out user with the switch off gets excludedIndexDisplayTypesNonLoggedIn(). With
        // the switch on, every user gets a one-element array holding the primary key.
        String[] displayTypes = null;

        if (id == 200) {

            AttendeeService as = AttendeeService.getInstance();
            if (!as.isAuthenticated()) {

                displayTypes = AppConfig.excludedIndexDisplayTypesNonLoggedIn();
            }

            ConfigReader cr = new ConfigReader();
            // Checked after the sign-in rule, so an enabled switch replaces any array set above.
            if (cr.isEnabled()) {

                displayTypes = new String[] { cr.getPrimaryKey() };
            }

            return SearchQueries.searchEventTypes(getActivity(), queryString, -1L, null, displayTypes);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (isAdded() && cursor != null) {
            if (loader.getId() == 200) {
                // Grouping and the limit are reset on every delivery, before the new cursor is
                // swapped in.
                adapter.setGrouped(false);
                adapter.setLimited(false);
                adapter.swapCursor(cursor);
            }
            // Only loader 200 updates the list, but the count is tracked for any finished loader
            // that delivers a non-null cursor.
            trackResultCount("entity", cursor.getCount());
        }
    }

    @Override
    protected void startLoading(Bundle args) {
        // initLoader reuses an existing loader with id 200 if there is one, so a repeated call
        // does not start a new search.
        LoaderManager.getInstance(this).initLoader(200, args, this);
    }

    @Override
    protected BaseRowAdapter createAdapter() {
        adapter = new IndexWithSubtitlesAdapter(getActivity(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Long serial = (Long) v.getTag();
                if (serial != null) {
                    new EventType(serial).scheduleLoad();
                }
            }
        });
        adapter.setIndexEnabled(false);
        return adapter;
    }

    @Override
    public Drawable getEmptyImage() {
        return Theme.getDrawable("search_empty_event_type_image", true);
    }

    @Override
    public String getEmptyMessage() {
        return SemanticsStrings.searchEmptyEventTypeSubtitle();
    }

    @Override
    public String getEmptyTitle() {
        return SemanticsStrings.searchEmptyEventTypeTitle();
    }
}
