package app.meeting.data;

import app.dbsetup.AppModule;
import app.util.SqliteDb;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.DatabaseHelper;

import database.source.DataSource;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The handle of the attendees' database for code that queries it directly: the attendee database
 * that the signed-in user's sync downloaded (AppModule's cache store), else the event database
 * that is loaded now.
 */
public final class EventDatabase {

    private EventDatabase() {
    }

    /**
     * Null when neither database is loaded.
     */
    public static SQLiteDatabase get() {
        DataSource attendees = Product.getInstance().getComponent(AppModule.class).createCacheManager().currentDataSource();
        if (attendees != null && attendees.getDatabase() instanceof SQLiteDatabase) {
            return (SQLiteDatabase) attendees.getDatabase();
        }
        SqliteDb db = DatabaseHelper.getDatabase();
        return db != null ? db.getDatabase() : null;
    }
}
