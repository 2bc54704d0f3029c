// Part of the SQLCipher stand-in: wraps the android.database.sqlite cursor as a net.sqlcipher.Cursor.
package net.sqlcipher.database;

import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

class SQLiteCursor extends CursorWrapper implements Cursor {

    SQLiteCursor(android.database.Cursor cursor) {
        super(cursor);
    }

    static Cursor wrap(android.database.Cursor cursor) {
        return cursor == null ? null : new SQLiteCursor(cursor);
    }
}
