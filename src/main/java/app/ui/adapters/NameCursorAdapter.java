/*
 * Lists tag names taken from cursor column 0. readItem turns the current cursor row into a
 * NamedTag and is used by both bindView and getItem, so an override changes both. The cursor is
 * auto-requeried.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import app.events2.TagItem;
import app.interfaces.NamedTag;
import app.res.LayoutIds;
import app.res.ResourceIds;

/**
 * Displays tag names read from a cursor
 */
public class NameCursorAdapter extends CursorAdapter {


    protected NamedTag readItem(Cursor cursor) {
        return new TagItem(cursor.getString(0));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NamedTag tag = readItem(cursor);
        TextView name = view.findViewById(ResourceIds.tagName);
        name.setText(tag.getName());
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        // Moves the adapter's own cursor, so it needs a non-null cursor and a position within its
        // row count.
        cursor.moveToPosition(position);
        return readItem(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(LayoutIds.tagRow, parent, false);
    }

    public NameCursorAdapter(Context context, Cursor tagCursor) {
        super(context, tagCursor, true);
    }
}
