/*
 * Wraps one event row as a list item. The constructor snapshots the cursor's current row, its
 * start date and its _id. getView binds that snapshot through the EventAdapter, and a click on the
 * row's action view refreshes the Event model through ReplaceInfoUtil.
 */
package app.events2;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Event;

import app.res.ResourceIds;

import app.ui.adapters.EventAdapter;

import app.util.LogUtil;
import app.util.ReplaceInfoUtil;
import app.util.SqliteDb;

import java.lang.ref.WeakReference;
import java.util.Date;

import app.interfaces.ListItem2;

public class EventFavoriteListItem implements ListItem2 {
	private final Context context;
	private Cursor cursor;
	private Date date;
	private Event event;
	/**
	 * Held weakly, so the item does not keep the adapter alive; getView returns an empty View once
	 * it is gone.
	 */
	private WeakReference<EventAdapter> adapterRef;

	public EventFavoriteListItem(Cursor eventCursor, EventAdapter adapter) {
		context = Controller.getAppContext();

		try {
			this.adapterRef = new WeakReference<>(adapter);
			date = SqliteDb.getDate(eventCursor, eventCursor.getColumnIndexOrThrow("time_start"));
			// Copies every column of the current row into a one-row MatrixCursor, as strings, so
			// the item keeps its values after the source cursor moves on.
			MatrixCursor cursor = new MatrixCursor(eventCursor.getColumnNames());
			Object[] columns = new Object[eventCursor.getColumnCount()];

			for (int i = 0; i < eventCursor.getColumnCount(); i++) {
				columns[i] = eventCursor.getString(i);
			}

			cursor.addRow(columns);
			cursor.moveToFirst();
			this.cursor = cursor;
			event = new Event(eventCursor.getInt(eventCursor.getColumnIndexOrThrow("_id")));
		} catch (Exception e) {
			LogUtil.logDebug("EventFavoriteListItem", "Error in EventFavoriteListItem constructor");
		}
	}

	@Override
	public View getView(View child) {
		EventAdapter adapter = adapterRef.get();
		if (adapter == null) {
			return new View(Controller.getAppContext());
		}

		View v;

		// A recycled view is reused only when it carries the event item tag; any other view is
		// replaced by a new one from the adapter.
		if (child == null || child.getTag(ResourceIds.eventItemTag) == null) {
			v = adapter.newView(context, cursor, null);
		} else {
			v = child;
		}

		if (cursor.getColumnCount() > 1) {
			adapter.bindView(v, context, cursor);
		}

		v.findViewById(ResourceIds.eventItemAction).setOnClickListener(v1 -> onEventClick(v1));

		return v;
	}

	@Override
	public Date getDate() {
		return date;
	}

	private void onEventClick(View v) {
		ReplaceInfoUtil.refreshModel(event);
	}
}
