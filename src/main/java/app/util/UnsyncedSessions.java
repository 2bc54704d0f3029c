package app.util;

import android.database.Cursor;

import app.data2.EventFavorites;

/**
 * Counts the session favorites that are not synchronised yet, for the debug report.
 */
public final class UnsyncedSessions {

    private UnsyncedSessions() {
    }

    public static int count() {
        return count(EventFavorites.getUnsynchronised());
    }

    public static int externalCount() {
        return count(EventFavorites.getUnsynchronisedExt());
    }

    private static int count(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
