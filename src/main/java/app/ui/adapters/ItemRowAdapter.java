/*
 * Binds rows from a cursor whose columns are read by fixed position: 0 the row id, 1 a number for
 * a new Attendee, 2 a flag, 3 the subtitle, 4 a date and 5 an active flag. Rows with column 2
 * equal to 1 use a separate layout and map to the attendee fetched from AttendeeService. Every row
 * shows a status text: the formatted date in the active color when column 5 is 1, otherwise an
 * unavailable string in the inactive color.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.services.AttendeeService;

public class ItemRowAdapter extends DatedRowAdapter {
    /**
     * Fetched once, when the adapter is constructed.
     */
    private final Attendee defaultItem = AttendeeService.getInstance().getAttendee();

    public ItemRowAdapter(Fragment fragment) {
        super(fragment, null);
    }

    private boolean isFlagged(Cursor cursor) {
        return cursor.getInt(2) == 1;
    }

    @Override
    protected Attendee readEntity(Cursor cursor) {
        if (isFlagged(cursor)) {
            return this.defaultItem;
        }
        return new Attendee(cursor.getInt(1));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // The id tag feeds getRowId for clicks and selection; the flagged tag is set next, under
        // its own key.
        bindRowTag(view, Long.valueOf(cursor.getLong(0)));
        view.setTag(ResourceIds.flaggedTag, Boolean.valueOf(isFlagged(cursor)));
        boolean highlighted = true;
        boolean active = cursor.getInt(5) == 1;
        String dateValue = cursor.getString(4);
        TextView textView = view.findViewById(ResourceIds.statusText);
        String text = active ? super.formatDate(dateValue) : context.getString(StringRes.statusUnavailable);
        if (!active) {
            highlighted = false;
        }
        setStyledText(textView, text, highlighted ? context.getColor(ColorResIds.statusActive) : context.getColor(ColorResIds.statusInactive), null);
    }

    @Override
    protected String readSubtitle(Cursor cursor) {
        return cursor.getString(3);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        if (isFlagged(getCursor())) {
            return LayoutIds.itemRowFlagged;
        }
        return LayoutIds.itemRow;
    }
}
