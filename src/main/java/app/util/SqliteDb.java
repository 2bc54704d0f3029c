/*
 * Wraps an SQLCipher database with helpers that run queries for single values, read typed cursor
 * columns, and check whether tables and columns exist. Most instance methods first confirm that a
 * database is set, throwing NullPointerException otherwise, and then delegate to it. The
 * single-value getters catch failures and fall back to null or a caller-given default. Table and
 * column checks can store their answers in SettingsStore under keys built from the names, so later
 * calls skip the database. Transactions are run by calling beginTransaction,
 * markTransactionSuccessful and endTransaction in that order.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.SettingsStore;

import java.util.Date;
import java.util.Objects;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class SqliteDb {

    private SQLiteDatabase database;
    private boolean autoClose;

    /**
     * Loads SQLCipher's native libraries before any database use. The public constructor chains
     * here.
     */
    private SqliteDb() {
        SQLiteDatabase.loadLibs(Controller.getContext());
    }

    public SqliteDb(SQLiteDatabase database) {
        this();
        this.database = database;
    }

    public static String getStringOrDefault(@NonNull Cursor cursor, int column, String def) {
        String retVal = cursor.getString(column);
        // Both null and empty text give def.
        return retVal != null && !retVal.equals("") ? retVal : def;
    }

    /**
     * Uses the connection.
     */
    public static boolean tableExists(@NonNull SqliteDb db, String tableName) {
        boolean doesTableExist = false;

        String q = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?";
        // The table name is bound as a parameter and compared by value. Any matching row in
        // sqlite_master means the table exists.
        Cursor c = db.rawQuery(q, new String[]{tableName});

        if (c != null) {
            if (c.getCount() > 0) {
                doesTableExist = true;
            }
            c.close();
        }

        return doesTableExist;
    }

    /**
     * The result is cached in SettingsStore.
     */
    @Deprecated
    public static boolean tableExistsCached(SqliteDb sqlthing, String tableName) {
        // The key is built from the table name. Once a key is stored, later calls return the saved
        // answer without querying. With a null db the result is false and nothing is cached.
        String cacheKey = "tableExists_" + tableName;
        SettingsStore settings = SettingsStore.instance();

        boolean doesExist = false;

        if (sqlthing != null) {
            if (!settings.hasKey(cacheKey)) {
                String q = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?";
                Cursor cursor = sqlthing.rawQuery(q, new String[]{tableName});

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        doesExist = true;
                    }
                    cursor.close();
                }

                settings.putBoolean(cacheKey, doesExist);
            } else {
                doesExist = settings.getBoolean(cacheKey, false);
            }
        }

        return doesExist;
    }

    /**
     * Validate if there's a database set.
     */
    private void checkDatabase() {
        // Throws NullPointerException with this message when no database was given.
        Objects.requireNonNull(this.database, "SqliteDB does not have a database");
    }

    @NonNull
    public static String formatDate(Date date) {
        return DateUtil.formatUtc(date);
    }

    /**
     * UTC supporting dates.
     * ISO8601 and "y-m-d h:m:s" formats are supported
     */
    public static Date getDate(@NonNull Cursor cursor, int column) {
        if (cursor.isNull(column))
            return null;

        String dateStr = cursor.getString(column);

        // A yyyy-MM-dd prefix puts the separator at index 10. A 'T' there selects the ISO 8601
        // parser; anything else goes to the plain UTC parser.
        if (dateStr.length() > 11 && dateStr.charAt(10) == 'T') {
            return DateUtil.parseIso8601(dateStr);
        } else {
            return DateUtil.parseUtc(dateStr);
        }
    }

    public static Double getDoubleOrNull(@NonNull Cursor cursor, int column) {
        // isNull is checked first because getDouble reports a NULL value as 0.0.
        return cursor.isNull(column) ? null : cursor.getDouble(column);
    }

    /**
     * The result is cached in SettingsStore.
     */
    public static boolean fieldExists(SqliteDb sqliteDb, String tableName, String fieldName) {
        String cacheKey = "fieldExists_" + tableName + "." + fieldName;
        SettingsStore settings = SettingsStore.instance();
        boolean exists = false;

        // Probes the column by selecting it with LIMIT 0,1. Any exception counts as a missing
        // table or column and false is cached; success caches true. The cache key joins table and
        // field as table.field.
        if (!settings.hasKey(cacheKey)) {

            String sql = "SELECT " + fieldName + " FROM " + tableName + " LIMIT 0,1";

            try {
                Cursor cursor = sqliteDb.rawQuery(sql);
                exists = true;
                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {
                //if we are here, the field does not exist. CACHE IT!
            }

            settings.putBoolean(cacheKey, exists);
        } else {
            exists = settings.getBoolean(cacheKey, false);
        }

        return exists;
    }

    /**
     * The default instance
     */
    public static boolean fieldExistsDefault(String tableName, String fieldName) {
        return fieldExists(DatabaseHelper.getDatabase(), tableName, fieldName);
    }

    /**
     * Returns the field if it exists, else the given alias selected as that field.
     */
    public static String fieldOrAlias(String fieldSelect, String requiredField, String alias1, String alias2) {
        // The table name comes from fieldSelect. Example: fieldOrAlias("t", "c", "x", "y") gives "
        // y" when t.c exists, otherwise " x AS c".
        if (fieldExistsDefault(fieldSelect, requiredField)) {
            return " " + alias2;
        }
        return " " + alias1 + " AS " + requiredField;
    }

    /**
     * placeholders(3) yields "?,?,?". Zero or a negative count gives an empty string.
     */
    public static String placeholders(int howMany) {
        StringBuilder s = new StringBuilder();

        for (int i = 0; i < howMany; i++) {
            if (s.length() == 0) {
                s.append("?");
            } else {
                s.append(",?");
            }
        }

        return s.toString();
    }

    public static int getIntOrZero(@NonNull Cursor cursor, int column) {
        if (!cursor.isNull(column)) {
            try {
                // If getInt throws SQLiteException, the value is read again as text and parsed, so
                // "12" gives 12. NULL, unparsable text or a null string all end at 0.
                return cursor.getInt(column);
            } catch (SQLiteException ex) {
                try {
                    String numberstr = cursor.getString(column);
                    if (numberstr != null)
                        return Integer.parseInt(numberstr);
                } catch (NumberFormatException nfe) {
                    // no good either...
                }
            }
        }

        return 0;
    }

    public void markTransactionSuccessful() {
        checkDatabase();
        this.database.setTransactionSuccessful();
    }

    /**
     * Pair this with endTransaction, usually in a finally block. Whether markTransactionSuccessful
     * ran in between decides if endTransaction commits or rolls back.
     */
    public void beginTransaction() {
        checkDatabase();
        this.database.beginTransaction();
    }

    public int count(String tableName) {
        int dbRows = 0;

        try {
            // The table name is concatenated into the SQL. Any error, including a missing table or
            // no database, is logged and the count stays 0.
            String query = "SELECT COUNT(*) FROM " + tableName;

            try (Cursor cursor = this.rawQuery(query)) {
                if (cursor.moveToFirst()) {
                    dbRows = cursor.getInt(0);
                }
            }

        } catch (Throwable tr) {
            LogUtil.logTraceOrError("com.selbero.azimov.util.SqliteDB", "count: " + tableName, tr);
        }

        return dbRows;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // autoClose decides whether finalizing this wrapper also closes the underlying database.
        if (this.autoClose) {
            if (this.database != null && this.database.isOpen()) {
                this.database.close();
            }
        }
    }

    public void endTransaction() {
        checkDatabase();
        this.database.endTransaction();
    }

    public void execSql(String sql) {
        checkDatabase();
        this.database.execSQL(sql);
    }

    public byte[] getBlob(String table, String columns,
                          String selection, String[] selectionArgs, String groupBy,
                          String having, String orderBy) {
        byte[] ret = null;
        Cursor cursor = null;

        try {
            // columns holds a single column name wrapped in an array. Only the first column of the
            // first row is read. Any error leaves ret null.
            cursor = this.query(table, new String[]{columns}, selection, selectionArgs, groupBy, having, orderBy);

            if (cursor.moveToFirst()) {
                ret = cursor.getBlob(0);
            }

            cursor.close();

        } catch (Throwable tr) {
            // ignored, whatever was read so far is returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    public Integer getInteger(String table, String columns,
                              String selection, String[] selectionArgs, String groupBy,
                              String having, String orderBy, Integer nullvalue) {
        // Starting at nullvalue means that when no row matches, the caller's default is returned.
        Integer retval = nullvalue;
        Cursor cursor = null;

        try {
            cursor = this.query(table, new String[]{columns}, selection, selectionArgs, groupBy, having, orderBy);

            if (cursor.moveToFirst()) {
                retval = cursor.getInt(0);
            }

        } catch (Throwable tr) {
            if (cursor != null) {
                cursor.close();
            }

            // On any failure the cursor is closed if it was opened, and the default is returned.
            return nullvalue;
        }

        cursor.close();

        return retval;
    }

    public long getLong(String table, String columns,
                        String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, long nullValue) {
        // init to default
        long ret = nullValue;

        try {
            // try-with-resources closes the cursor. The outer catch swallows query errors, so
            // nullValue is returned in that case.
            try (Cursor c = this.query(table, new String[]{columns}, selection, selectionArgs,
                    groupBy, having, orderBy)) {

                if (c.moveToFirst()) {
                    // ret only updated if a row was found.
                    ret = c.getLong(0);
                }
            }

        } catch (Throwable e) {
            //suppressed
        }

        // return the set value
        return ret;
    }

    @Nullable
    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * Returns null when the db is not set or nothing is found.
     */
    @Nullable
    public String getString(SqlQuery query) {
        String ret = null;
        Cursor cursor = null;

        try {
            cursor = this.rawQuery(query);

            // Only the first column of the first row is read. Errors, including a missing
            // database, are logged as warnings.
            if (cursor.moveToFirst()) {
                ret = cursor.getString(0);
            }

            cursor.close();

        } catch (Throwable e) {
            LogUtil.logWarningOrError("com.selbero.azimov.util.SqliteDB", "getString", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Returns null when the db is not set or nothing is found.
     */
    @Nullable
    public String getStringRaw(String sql) {
        String ret = null;
        Cursor cursor = null;

        try {
            cursor = this.rawQuery(sql);

            if (cursor.moveToFirst()) {
                ret = cursor.getString(0);
            }

        } catch (Throwable e) {
            LogUtil.logWarningOrError("com.selbero.azimov.util.SqliteDB", "getString", e);
        } finally {
            // cursor may still be null here if rawQuery threw.
            DbUtils.closeCursor(cursor);
        }

        return ret;
    }

    public String getStringQuery(String table, String columns,
                                 String selection, String[] selectionArgs, String groupBy,
                                 String having, String orderBy, String nullValue) {
        // init to default
        String ret = nullValue;

        try {
            try (Cursor c = this.query(table, new String[]{columns}, selection, selectionArgs,
                    groupBy, having, orderBy)) {

                // A NULL in that first cell makes getString return null, replacing the default.
                if (c.moveToFirst()) {
                    // ret only updated if a row was found.
                    ret = c.getString(0);
                }
            }

        } catch (Throwable e) {
            //suppressed
        }

        // return the set value
        return ret;
    }

    public Double getDouble(String sql) {
        Double ret = null;
        Cursor cursor = null;

        try {
            cursor = this.rawQuery(sql);

            if (cursor.moveToFirst()) {
                // getDoubleOrNull makes a NULL value give null rather than 0.0. No rows also gives
                // null.
                ret = getDoubleOrNull(cursor, 0);
            }

            cursor.close();
        } catch (Throwable e) {
            LogUtil.logWarningOrError("com.selbero.azimov.util.SqliteDB", "get_double", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    public SQLiteStatement compileStatement(String sql)
            throws SQLException {

        return this.database.compileStatement(sql);
    }

    public Cursor rawQuery(SqlQuery sql) {
        checkDatabase();
        // Args come from SqlQuery in the order they were appended and bind to the ? positions left
        // to right.
        return this.database.rawQuery(sql.getSql(), sql.getArgs());
    }

    public Cursor rawQuery(String sql) throws SQLException {
        checkDatabase();
        // Passes null args, so the SQL must contain no ? placeholders.
        return this.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) throws SQLException {
        checkDatabase();
        return this.database.rawQuery(sql, args);
    }

    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy) {
        checkDatabase();
        return this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
}
