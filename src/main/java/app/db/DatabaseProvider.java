package app.db;

import com.selbero.azimov.model.DatabaseHelper;

import app.util.SqliteDb;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The current event database's handle, or null while there is none.
 */
public final class DatabaseProvider {

    private DatabaseProvider() {
    }

    public static SQLiteDatabase getDatabase() {
        SqliteDb db = DatabaseHelper.getDatabase();
        return db != null ? db.getDatabase() : null;
    }
}
