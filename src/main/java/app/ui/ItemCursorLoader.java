/*
 * Loads every row of the meetings table through a cursor loader and keeps the rows as Meeting
 * objects. initLoader starts it under loader id 13. Each finished load rebuilds the item list from
 * the cursor and notifies the listener, which can then read the items through iterateItems.
 * deleteExcept deletes rows directly in the same database.
 */
package app.ui;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.data2.DatabaseManager;
import app.util.DbUtils;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Meeting;

import favorite.ui.DataListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ItemCursorLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private DataListener listener;
    private List<Meeting> items = new ArrayList<Meeting>();

    private SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SqlQuery sqlQuery = new SqlQuery();
        // Selects all columns of Meeting.MeetingColumns by name, so each row can be read by the
        // Meeting cursor constructor.
        sqlQuery.appendSql("Select " + DbUtils.joinEnumNames(EnumSet.allOf(Meeting.MeetingColumns.class)) + " from " + Meeting.tableName);
        return new SqlCursorLoader(Controller.getAppContext(), sqlQuery, getDatabase());
    }


    public void deleteExcept(String deletionList) {
        // The list is inserted into the SQL as given; for example, "1,2,5" keeps only rows 1, 2
        // and 5.
        getDatabase().delete(Meeting.tableName, "_id NOT IN (" + deletionList + ")", null);

    }

    public Iterator<Meeting> iterateItems() {
        return items.iterator();
    }

    public void initLoader(LoaderManager loaderManager) {
        loaderManager.initLoader(13, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null, closed or exhausted non-empty cursor keeps the previous items, and the listener
        // is not notified.
        if (data == null || data.isClosed() || (data.isAfterLast() && data.getCount() > 0))
            return;

        // An empty result still clears the items and notifies the listener.
        items.clear();
        while (data.moveToNext()) {
            items.add(new Meeting(data));
        }

        if (listener != null)
            listener.onDataLoaded();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }
}
