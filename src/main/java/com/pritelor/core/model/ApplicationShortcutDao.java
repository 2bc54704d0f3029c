/*
 * Reads the rows of the application_shortcut table as ApplicationShortcut objects for the database
 * passed in. getShortcuts runs the query built by selectShortcutsQuery, maps each row by its
 * column names, and returns whatever it collected.
 */
package com.pritelor.core.model;

import android.database.Cursor;

import app.util.LogUtil;
import app.util.SqlQuery;
import app.util.SqliteDb;

import java.util.ArrayList;
import java.util.List;

public class ApplicationShortcutDao {
    private final SqliteDb database;

    public ApplicationShortcutDao(SqliteDb database) {
        this.database = database;
    }

    private SqlQuery selectShortcutsQuery() {
        // Rows sort by sort_order, then by title ignoring case, with serial as the tie-break so
        // equal rows keep a fixed order; with equal sort_order, "apps" comes before "Beta".
        return new SqlQuery("SELECT ").appendSql("serial, ").appendSql("title, ").appendSql("subtitle, ").appendSql("picture_url, ").appendSql("link_url").appendSql(" FROM ").appendSql("application_shortcut").appendSql(" ORDER BY sort_order, title COLLATE NOCASE, serial");
    }

    public List<ApplicationShortcut> getShortcuts() {
        ArrayList arrayList = new ArrayList();
        SqliteDb sqliteDb = this.database;
        // With no database or no such table, the method returns an empty list instead of querying.
        if (sqliteDb != null && SqliteDb.tableExists(sqliteDb, "application_shortcut")) {
            SqlQuery selectShortcutsQuery = selectShortcutsQuery();
            Cursor cursor = this.database.rawQuery(selectShortcutsQuery);
            try {
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow("serial");
                int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("title");
                int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("subtitle");
                int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("picture_url");
                int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("link_url");
                while (cursor.moveToNext()) {
                    arrayList.add(new ApplicationShortcut(cursor.getLong(columnIndexOrThrow), cursor.getString(columnIndexOrThrow2), cursor.getString(columnIndexOrThrow3), cursor.getString(columnIndexOrThrow4), cursor.getString(columnIndexOrThrow5)));
                }
            } catch (Exception unused) {
                LogUtil.logDebug("ApplicationShortcutDAO", "Error in getShortcuts");
            } finally {
                // The cursor is closed on success and after an exception alike.
                cursor.close();
            }
        }
        return arrayList;
    }
}
