/*
 * Shows the item's related rows as a vertical list in an index-with-subtitles adapter; the rows
 * come from the event's types or the venue's categories. For events each row gets an extra name
 * column, rows may be grouped under auto headers when the participants setting allows it, and the
 * section is never clickable. Unlike the base list section, an empty list is not allowed here.
 */
package app.detail;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import app.config.AppConfig;
import app.items.FragmentRefProvider;
import app.ui.adapters.BaseRowAdapter;
import app.ui.adapters.IndexWithSubtitlesAdapter;
import app.util.ModelUtil;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;

/**
 * <p>
 * A list view section can be used to show multiple items as a list.</p>
 * <p>
 */
public class EntityListRow extends ListSection {

    public EntityListRow(Cursor cursor, FragmentRefProvider ref, DataObject item) {
        super(cursor, ref, item);
    }

    @Override
    protected BaseRowAdapter createAdapter() {
        final FragmentActivity a = getActivity();
        // With no activity the adapter stays null, so ListSection builds no rows and reports
        // HIDDEN.
        final IndexWithSubtitlesAdapter adapter =
                (a == null) ? null : new IndexWithSubtitlesAdapter(a);
        if (adapter != null) {
            adapter.enableLastRow();
            // Only event items get the prepended name column and grouping, keyed by the inherited
            // key field.
            if (ModelUtil.isEvent(item)) {
                adapter.prependColumn("entity_name");
                adapter.setGrouped(AppConfig.isParticipantsEnableAutoheader());
                adapter.setGroupKey(key);
            }

            adapter.enableLastRow();
        }
        return adapter;
    }

    @Override
    public boolean isClickable() {
        // Events are never clickable; any other item falls back to the base section's rule.
        if (ModelUtil.isEvent(item)) {
            return false;
        }
        return super.isClickable();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int actionKey, Bundle options) {
        // Picks the loader by type string: "event" gives the event types, "venue" the category
        // cursor, and any other type gets null, so no rows are loaded.
        return item.isType("event") ?
                ((Event) item).getEventTypes(getContext()) :
                (item.isType("venue") ?
                        ((Venue) item).buildCategoryCursor(getContext())
                        : null);
    }

    @Override
    protected boolean allowsEmptyList() {
        // Overrides ListSection, which returns true.
        return false;
    }

}
