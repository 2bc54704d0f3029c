package app.meeting.data;

import app.util.SqliteDb;

import com.selbero.azimov.model.DatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The handle of the event database that is loaded now, for code that queries it directly.
 */
public final class EventDatabase {

    private EventDatabase() {
    }

    /**
     * Null when no event database is loaded.
     */
    public static SQLiteDatabase get() {
        SqliteDb db = DatabaseHelper.getDatabase();
        return db != null ? db.getDatabase() : null;
    }
}
