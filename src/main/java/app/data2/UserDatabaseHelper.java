/*
 * Opens the app's encrypted user database through SQLCipher's SQLiteOpenHelper at schema version
 * 35. onCreate builds the full fixed schema in one pass. onUpgrade either wipes and rebuilds a
 * database older than 34 or applies the Meeting upgrade statements to one at 34.
 * createOrUpdateTable manages extra tables supplied as TableDefinition objects and records each
 * one's name, owning class and version in user_table_info. Every open goes through the char[]
 * getters, which pass any SQLiteException and a retry callback to the DatabaseErrorHandler.
 */
package app.data2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.MeetingAttendee;

import app.database.DatabaseErrorHandler;
import app.util.DbUtils;
import app.util.LogUtil;
import app.util.SqlQuery;

import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

class UserDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Handles exceptions raised while opening the database
     */
    private final DatabaseErrorHandler errorHandler;

    /**
     * Drop all tables
     *
     * @param db the database instance
     */
    private void dropAllTables(SQLiteDatabase db) {
        // Lists every distinct tbl_name in sqlite_master, so every table except SQLite's internal
        // sqlite_ tables is dropped. Index and trigger rows name their owning table and collapse
        // into it through distinct.
        SqlQuery query = new SqlQuery.Builder()
                .distinct(true)
                .columns(new String[]{"tbl_name"})
                .table("sqlite_master")
                .build();

        // The cursor is opened before the transaction begins, and it is closed only after
        // endTransaction in the finally block.
        Cursor c = db.rawQuery(query.getSql(), query.getArgs());

        // All drops share one transaction. If any DROP throws, the catch skips
        // setTransactionSuccessful, so endTransaction rolls back every drop and the tables stay in
        // place.
        db.beginTransaction();
        try {
            while (c.moveToNext()) {
                String tableName = c.getString(0);
                // Internal tables such as sqlite_sequence, which AUTOINCREMENT creates, cannot be
                // dropped by SQLite, so they are skipped.
                if (!tableName.startsWith("sqlite_")) {
                    db.execSQL("DROP TABLE IF EXISTS " + tableName);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException ignored) {
            // ignored
        } finally {
            db.endTransaction();
            DbUtils.closeCursor(c);
        }
    }

    /**
     * Uses plain CREATE TABLE without IF NOT EXISTS, so it works only on an empty database or
     * right after dropAllTables. Any table that already exists makes execSQL throw. No transaction
     * is opened here; SQLiteOpenHelper already wraps onCreate and onUpgrade in its own.
     */
    private void createTables(SQLiteDatabase db) {

        // favorites
        db.execSQL("CREATE TABLE " +
                "EventFavorites" +
                " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "serial INTEGER UNIQUE, " +
                "pid TEXT, " +
                "reminder INTEGER DEFAULT(0), " +
                "title TEXT, " +
                "subtitle TEXT, " +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "calendar_event_id INTEGER DEFAULT(0), " +
                "calendar_id INTEGER DEFAULT(0), " +
                "active INTEGER DEFAULT(" + 1 + "), " +
                "synchronised INTEGER DEFAULT(" + 0 + "), " +
                "synchronised_ext INTEGER DEFAULT(" + 0 + ") " +
                ");");

        db.execSQL("CREATE TABLE " +
                "IndexFavorites" +
                " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "serial INTEGER UNIQUE, " +
                "pid TEXT, " +
                "name TEXT, " +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "active INTEGER DEFAULT(" + 1 + "), " +
                "synchronised INTEGER DEFAULT(" + 0 + "), " +
                "synchronised_ext INTEGER DEFAULT(" + 0 + ") " +
                ");");

        // The external sync column here is spelled synchronisedext, without the underscore the
        // other favorite tables use. Any query on VenueFavorites must use that exact name.
        db.execSQL("CREATE TABLE " +
                "VenueFavorites" +
                " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "serial INTEGER UNIQUE, " +
                "pid TEXT, " +
                "name TEXT, " +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "active INTEGER DEFAULT(" + 1 + "), " +
                "synchronised INTEGER DEFAULT(" + 0 + "), " +
                "synchronisedext INTEGER DEFAULT(" + 0 + ") " +
                ");");

        // .. additional info
        db.execSQL("CREATE TABLE " +
                "NoteFavorites" +
                " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "serial INTEGER, " +
                "pid TEXT, " +
                "type TEXT, " +
                "note TEXT, " +
                "rating FLOAT, " +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "active INTEGER DEFAULT(" + 1 + "), " +
                "synchronised INTEGER DEFAULT(" + 0 + ") " +
                ");");

        // attendee favorites
        db.execSQL("CREATE TABLE " +
                "AttendeeFavorites" +
                " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "serial INTEGER UNIQUE, " +
                "pid TEXT, " +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "active INTEGER DEFAULT(" + 1 + "), " +
                "synchronised INTEGER DEFAULT(" + 0 + "), " +
                "synchronised_ext INTEGER DEFAULT(" + 0 + ") " +
                ");");

        // SQLite matches column names case-insensitively, so event_Serial and ANSWER can be
        // referenced in any case. This table has no active column, only a synchronised flag.
        db.execSQL("CREATE TABLE " +
                "FeedbackAnswers" +
                " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "pid TEXT, " +
                "event_Serial TEXT, " +
                "type TEXT, " +
                "set_id INTEGER, " +
                "question_serial INTEGER, " +
                "ANSWER TEXT, " +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "synchronised INTEGER DEFAULT(" + 0 + ") " +
                ");");

        // direct messages

        db.execSQL("CREATE TABLE " +
                "DirectMessages" +
                " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "other_attendee_serial INTEGER, " +
                "sent INTEGER, " +
                "pid TEXT, " +
                "message TEXT, " +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "synchronised INTEGER DEFAULT(" + 0 + "), " +
                "read INTEGER DEFAULT(" + 0 + "), " +
                "uuid TEXT UNIQUE " +
                " );");

        // live stream messages
        db.execSQL(LiveStreamMessage.CREATE_TABLE);

        // session live poll

        db.execSQL("CREATE TABLE " +
                "SessionLivePolls" +
                " ( " +
                "_id INTEGER PRIMARY KEY, " +
                "session_id TEXT, " +
                "pid TEXT, " +
                "question TEXT, " +
                "type TEXT, " +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "options TEXT, " +
                "results TEXT, " +
                "num_users INTEGER, " +
                "answers TEXT, " +
                "answers_sent INTEGER DEFAULT(0), " +
                "time_open TIMESTAMP, " +
                "time_close TIMESTAMP, " +
                "active INTEGER DEFAULT(1), " +
                "group_id INTEGER, " +
                "chart_type TEXT, " +
                "pvalue TEXT " +
                ");");

        db.execSQL("CREATE TABLE " +
                "GameUserAction" +
                " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "pid TEXT, " +
                "action_type TEXT, " +
                "ref TEXT, " +
                "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                "synchronised INTEGER DEFAULT(0) " +
                ");");

        // serial is the AUTOINCREMENT rowid. The UNIQUE (serial_ref, key) constraint allows only
        // one row per pair, so a plain insert of a second row with the same pair fails.
        db.execSQL("CREATE TABLE aux_attendee_data (" +
                " serial INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL," +
                " table_name TEXT," +
                " serial_ref TEXT NOT NULL," +
                " title TEXT," +
                " subtitle TEXT," +
                " key TEXT NOT NULL," +
                " picture_url TEXT," +
                " link TEXT," +
                " value TEXT," +
                " grouping TEXT," +
                " sort_order INTEGER," +
                " UNIQUE (serial_ref , key) " +
                ");");

        // The TEXT primary key allows one row per serial, so writing a serial that already exists
        // needs an update or a replace.
        db.execSQL("CREATE TABLE sync_tags (" +
                " active INTEGER," +
                " serial TEXT PRIMARY KEY," +
                " synced INTEGER " +
                ");");

        // serial_ref is not unique, so several sync-time rows can exist for the same reference.
        db.execSQL("CREATE TABLE attendee_sync_time (" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL," +
                " serial_ref TEXT NOT NULL," +
                " sync_time INTEGER " +
                ");");

        // The meeting table's schema comes from Meeting, whose upgradeSql is what onUpgrade
        // applies to a database at version 34.
        db.execSQL(Meeting.createTableSql);

        // parent_uuid is NULL unless the insert supplies it.
        db.execSQL("CREATE TABLE social_messages (" +
                "uuid TEXT PRIMARY KEY  NOT NULL , " +
                "parent_uuid TEXT DEFAULT NULL, " +
                "author_id TEXT, " +
                "date DATETIME, " +
                "like_count INTEGER, " +
                "comment_count INTEGER, " +
                "large_image_url TEXT, " +
                "small_image_url TEXT, " +
                "image_path TEXT, " +
                "anonymous INTEGER, " +
                "visible INTEGER, " +
                "message TEXT " +
                ")");
        // Holds at most one sync row per message_uuid, with synced starting at 0.
        db.execSQL("CREATE TABLE messages_sync (" +
                "message_uuid TEXT PRIMARY KEY  NOT NULL," +
                "synced INTEGER DEFAULT (0) " +
                ")");

        // Holds one like value per message_uuid, with synced starting at 0.
        db.execSQL("CREATE TABLE user_likes (" +
                "message_uuid TEXT PRIMARY KEY  NOT NULL , " +
                "value INTEGER, " +
                "synced INTEGER DEFAULT (0)" +
                ")");

        // The composite key allows one row per message and attendee pair. attendee_uuid is not
        // declared NOT NULL, and SQLite accepts NULL in a non-integer primary key column.
        db.execSQL("CREATE TABLE social_likes (" +
                "message_uuid TEXT NOT NULL , " +
                "attendee_uuid TEXT," +
                "user_name TEXT," +
                " PRIMARY KEY (message_uuid,attendee_uuid)" +
                ")");

        db.execSQL("CREATE TABLE social_comment (" +
                "uuid TEXT PRIMARY KEY  NOT NULL , " +
                "parent_uuid TEXT, " +
                "message TEXT, " +
                "status TEXT, " +
                "attendee_id INTEGER, " +
                "anonymous INTEGER, " +
                "visible INTEGER, " +
                "synced INTEGER, " +
                "date DATETIME" +
                ")");

        // The key order puts attendee_serial first, so its implicit index serves lookups by
        // attendee. A lookup by meeting_serial alone cannot use that index's leading column.
        db.execSQL("CREATE TABLE meeting_attendee_links (" +
                "meeting_serial integer NOT NULL, " +
                "attendee_serial integer NOT NULL, " +
                "PRIMARY KEY (attendee_serial,meeting_serial)" +
                ")");

        db.execSQL(MeetingAttendee.createTableSql);


        // timestamp has no default here, unlike the other tables, so it stays NULL unless the
        // caller supplies it.
        db.execSQL("CREATE TABLE " +
                "FootFallTracking" +
                " ( " +
                "uuid TEXT PRIMARY KEY, " +
                "pid TEXT, " +
                "lat DOUBLE, " +
                "lng DOUBLE, " +
                "level INTEGER, " +
                "rssi INTEGER, " +
                "beacon_major TEXT, " +
                "timestamp TIMESTAMP " +
                " );");

        // hash tags

        db.execSQL("CREATE TABLE hash_tag_message_links (" +
                "hash_tag_id  integer NOT NULL, " +
                "message_id text, " +
                "PRIMARY KEY (hash_tag_id,message_id)" +
                ")");

        // hash_tag is UNIQUE, so inserting an existing tag text again hits a constraint conflict.
        db.execSQL("CREATE TABLE hash_tags (" +
                "_id  integer NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "hash_tag text UNIQUE" +
                ")");

        // Holds one row per deleted serial, with synced starting at 0.
        db.execSQL("CREATE TABLE deleted (" +
                "deleted_serial TEXT PRIMARY KEY NOT NULL," +
                " synced INTEGER DEFAULT (0)" +
                " )");

        db.execSQL(Meeting.createExtraTableSql);
        // The registry is created with the schema so createOrUpdateTable finds it. name and class
        // are both UNIQUE, so one definition class can be registered under only one table name.
        // createOrUpdateTable repeats this exact statement when the table is missing, so the two
        // must stay identical.
        db.execSQL("CREATE TABLE user_table_info ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
    }

    UserDatabaseHelper(String name) {
        // Builds the default error handler from the application context and the same database name
        // the helper opens.
        this(name, new DatabaseErrorHandler(Controller.getAppContext(), name));
    }

    UserDatabaseHelper(String name, DatabaseErrorHandler errorHandler) {
        // Version 35 is handed to SQLiteOpenHelper with no cursor factory. Opening a file with a
        // lower stored version calls onUpgrade, so raising this number needs a matching branch
        // there.
        super(Controller.getAppContext(), name, null, 35, errorHandler);
        this.errorHandler = errorHandler;
    }

    /**
     * Needs a writable database. It looks up the registry row by table name. With no row, it drops
     * any same-named table, creates the table and inserts the row. With a row owned by the same
     * class and an older version, it runs getUpgradeSql(storedVersion) and then records the new
     * version. For example, stored 2 and definition 4 means getUpgradeSql(2) must carry the table
     * from 2 to 4 in one list. An equal or higher stored version runs nothing. Errors are logged,
     * not thrown.
     */
    void createOrUpdateTable(SQLiteDatabase db, TableDefinition tableDefinition) {

        // If creating the registry fails, the error is only logged, and the query below then fails
        // and is logged as well.
        if (!DatabaseManager.tableExists(db, "user_table_info")) {
            try {
                db.execSQL("CREATE TABLE user_table_info ( 'name' TEXT UNIQUE, 'class' TEXT UNIQUE, 'version' INTEGER DEFAULT(0) );");
            } catch (SQLException e) {
                LogUtil.logWarningOrError("UserDatabaseHelper", "updateDB", e);
            }
        }

        String tableName = tableDefinition.getTableName();
        int version = tableDefinition.getVersion();
        // The class name is stored as the table's owner. Renaming or moving a definition class
        // changes getName(), and its own table is then rejected as belonging to the old name.
        String className = tableDefinition.getClass().getName();

        String[] projection = {"version", "class"};
        String[] whereArgs = {tableName};

        ContentValues values = new ContentValues();
        values.put("name", tableName);
        values.put("version", version);
        values.put("class", className);

        // Create or upgrade the table in one transaction
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("user_table_info",
                    projection, "name = ? ",
                    whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int currentTableVersion = cursor.getInt(0);
                String existingClass = cursor.getString(1);
                // The thrown SQLException is caught below and logged at verbose level. The
                // transaction rolls back, so the caller sees nothing.
                if (!className.equals(existingClass)) {
                    throw new SQLException(tableName + " already exists and belongs to " + existingClass);
                }
                // A stored version higher than the definition's is left as it is; no downgrade
                // path exists.
                if (currentTableVersion < version) {
                    List<String> sql = tableDefinition.getUpgradeSql(currentTableVersion);
                    // A null list runs no statements, yet the new version is still recorded. Null
                    // or empty entries in a list are skipped.
                    if (sql != null) {
                        for (String statement : sql) {
                            if (!TextUtils.isEmpty(statement)) {
                                db.execSQL(statement);
                            }
                        }
                    }
                    db.update("user_table_info", values,
                            "name = ? ", whereArgs);
                }
            } else {
                // Having no registry row means any existing table of this name is discarded with
                // its data, including one left behind by a database reset or made outside the
                // registry.
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                db.execSQL(tableDefinition.getCreateTableSql());
                db.insert("user_table_info", null, values);
            }
            // Reached only when no SQLException occurred. Otherwise endTransaction undoes the DDL
            // and the registry write together, so the next call retries from the same stored
            // version.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtil.logVerbose("UserDatabaseHelper",
                    "Error creating table " + tableName + ": " + e.getMessage());
        } finally {
            // The transaction is ended before the cursor is closed, and DbUtils handles a cursor
            // that is still null because the query failed.
            db.endTransaction();
            DbUtils.closeCursor(cursor);
        }
    }

    /**
     * Get a readable database
     *
     * @param password the password
     * @return the database
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        // Routes the String form through the char[] override so the error handling applies. A null
        // password stays null.
        return getReadableDatabase(password != null ? password.toCharArray() : null);
    }

    /**
     * Get a writable database
     *
     * @param password the password
     * @return the database
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return getWritableDatabase(password != null ? password.toCharArray() : null);
    }

    /**
     * Retry opening the database for reading; a writable database is opened
     *
     * @return the database
     */
    private SQLiteDatabase retryReadableDatabase(char[] password) {
        // The retry for a readable database returns a writable one, which also serves reads. It
        // calls super directly, so a failure during the retry does not reach the handler again.
        return super.getWritableDatabase(password);
    }

    /**
     * Retry opening a writable database
     *
     * @return a writable database
     */
    private SQLiteDatabase retryWritableDatabase(char[] password) {
        return super.getWritableDatabase(password);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database file gets the version-35 schema directly, so the onUpgrade steps never
        // run for it.
        createTables(db);
    }

    private void resetDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logWarning("UserDatabaseHelper",
                "Upgrading database from version " + oldVersion
                        + " to "
                        + newVersion + ", which will destroy all old data");
        // Drops every table, including those made by createOrUpdateTable. The registry is
        // recreated empty, so those tables are rebuilt from scratch on their next
        // createOrUpdateTable call.
        dropAllTables(db);
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // For example, oldVersion 33 resets, and createTables already yields the version-35
        // schema, so Meeting.upgradeSql is not needed. oldVersion 34 keeps its data and only runs
        // Meeting.upgradeSql.
        if (oldVersion < 34) {
            resetDatabase(db, oldVersion, newVersion);
        } else {
            // Execute all upgrade statements
            if (oldVersion < 35) {
                for (String sql : Meeting.upgradeSql) {
                    // Not caught: if a statement throws, onUpgrade fails, the helper's transaction
                    // rolls back, and the stored version stays 34, so the upgrade is tried again
                    // on the next open.
                    db.execSQL(sql);
                }
            }
        }
    }


    @Override
    public synchronized SQLiteDatabase getReadableDatabase(char[] password) {
        try {
            return super.getReadableDatabase(password);
        } catch (SQLiteException e) {
            // The handler receives the exception and a callback that reopens through super without
            // this catch. Whatever the handler returns is returned to the caller.
            return errorHandler.handle(e, () -> retryReadableDatabase(password));
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase(char[] password) {
        try {
            return super.getWritableDatabase(password);
        } catch (SQLiteException e) {
            // Same as the readable path, with a writable retry callback.
            return errorHandler.handle(e, () -> retryWritableDatabase(password));
        }
    }
}
