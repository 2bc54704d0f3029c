/*
 * Runs a database query on the Loader's background thread and returns a cursor that forces a
 * reload when its content changes. The constructors set up one of two modes: a raw SQL string with
 * bound args, or a table query built from the CursorLoader projection, selection and sort order.
 * loadInBackground checks that the database is open and runs whichever mode has its field set. It
 * then fills the cursor window and attaches the observer.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import net.sqlcipher.database.SQLiteDatabase;

import com.selbero.azimov.model.DatabaseHelper;

public class SqlCursorLoader extends CursorLoader {

    private String table;
    private String sql;
    /**
     * This observer is registered on every loaded cursor. A change reported through it triggers a
     * fresh load.
     */
    private Loader<Cursor>.ForceLoadContentObserver observer;
    private SQLiteDatabase database;
    private boolean distinct;
    private String orderBy;

    @Deprecated
    public SqlCursorLoader(Context context, SqlQuery query) {
        this(context, DatabaseHelper.getDatabase(), query.getSql(), query.getArgs());
    }

    /**
     * WHERE 0 is always false, so the result has an _id column but no rows.
     */
    public static @NonNull SqlCursorLoader createEmpty(@NonNull Context context) {
        SqlQuery query = new SqlQuery();
        query.appendSql("SELECT 1 AS _id WHERE 0");

        return new SqlCursorLoader(context, query);
    }

    @Override
    public Cursor loadInBackground() {

        // A missing or closed database yields a null cursor instead of an exception.
        if (database == null || !database.isOpen()) return null;

        Cursor cursor = null;

        if (sql != null) {
            //we have sql!
            try {
                // Errors in raw SQL mode are logged and give a null cursor. The table-query branch
                // below has no catch, so its errors propagate.
                cursor = database.rawQuery(sql, getSelectionArgs());
            } catch (Exception e) {
                // log it and return no cursor
                LogUtil.logTraceOrError("SqlCursorLoader", "SQL ERROR", e);
            }
        } else {

            cursor = database.query(distinct, table, getProjection(), getSelection(),
                    getSelectionArgs(), null, null, getSortOrder(), orderBy);
        }


        // Calling getCount reads the rows here on the background thread. Without it, they would be
        // read later, whenever the cursor is first used.
        if (cursor != null) {
            // Ensure the cursor window is filled
            cursor.getCount();
            cursor.registerContentObserver(observer);
        }

        return cursor;
    }

    public SqlCursorLoader(Context context, SqlQuery query,
                           SQLiteDatabase database) {
        this(context, database, query.getSql(), query.getArgs());
    }

    public SqlCursorLoader(Context context, SQLiteDatabase database, String sql, String[] args) {
        super(context);

        this.observer = new Loader.ForceLoadContentObserver();
        this.sql = sql;
        this.database = database;

        this.setSelectionArgs(args);
    }

    /**
     * The deprecated constructor comes through here with a SqliteDb. If db is null, database stays
     * null and every load returns null.
     */
    private SqlCursorLoader(Context context, SqliteDb db, String sql, String args[]) {
        super(context);

        if (db != null)
            this.database = db.getDatabase();

        this.observer = new Loader.ForceLoadContentObserver();
        this.sql = sql;
        this.setSelectionArgs(args);
    }

    public SqlCursorLoader(Context context, SQLiteDatabase database, String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Passes null as the CursorLoader URI. With sql left null and table set, loadInBackground
        // takes its table-query branch.
        super(context, null, projection, selection, selectionArgs, sortOrder);

        this.database = database;
        this.observer = new Loader.ForceLoadContentObserver();

        this.table = table;
    }
}
