/*
 * Reads key/value rows from one table of an SQLCipher database. Strings are served from an
 * in-memory map, and blobs are read from the table on each call. The constructor and
 * rebuildMemoryCache load every row into the map under a trimmed, US-lowercased key, taking the
 * value column or, when it is empty, the fallback column. getString normalises its key the same
 * way before the lookup, while getBlob matches keys case-insensitively in SQL. Missing keys and
 * SQLite errors surface as the checked KeyNotFoundException.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.DatabaseUtils;

import app.util.AndroidUtils;
import app.util.DbUtils;
import app.util.LogUtil;
import app.util.SqliteDb;

import java.util.HashMap;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * This class will query a database for key value pairs.
 */
public class KeyValueDbTable {

    /**
     * A map to store values to prevent us from repeating calls.
     */
    private final HashMap<String, String> memoryCache = new HashMap<>();
    private final SQLiteDatabase database;
    /**
     * The table and column names are concatenated into SQL, so they must be valid identifiers.
     */
    private final String tableName, keyColumn, valueColumn, fallbackColumn;

    public KeyValueDbTable(SQLiteDatabase database, String table, String keyColumn, String valueColumn, String fallbackColumn) {
        this.database = database;
        this.tableName = table;
        this.keyColumn = keyColumn;
        this.valueColumn = valueColumn;
        this.fallbackColumn = fallbackColumn;

        // Each instance keeps its own cache, filled from this table only.
        this.rebuildMemoryCache();
    }

    /**
     * Get blob for key.
     */
    public byte[] getBlob(String blobId) throws KeyValueDbTable.KeyNotFoundException {
        if (database == null || !database.isOpen()) {
            // A missing or closed database yields an empty array rather than an exception.
            return new byte[0];
        }

        Cursor c = null;
        try {
            // ASCII keys match case-insensitively; an exact-case match is preferred. Limit "1"
            // keeps the first matching row.
            c = database.query(tableName, new String[] {
                    valueColumn,
                    fallbackColumn
            }, keyColumn + " = ? COLLATE NOCASE", new String[]{blobId}, null, null,
                    "(" + keyColumn + " = " + DatabaseUtils.sqlEscapeString(blobId) + ") DESC", "1");
            // Column 0 is the value column and column 1 is the fallback. A null or empty value
            // falls back, and the returned array may still be null if both are empty.
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                byte[] value = c.getBlob(0);
                if (value == null || value.length == 0) {
                    value = c.getBlob(1);
                }

                return value;
            } else {
                throw new KeyValueDbTable.KeyNotFoundException("No blob value for: " + blobId);
            }
        } catch (SQLiteException e) {
            // SQLite failures are wrapped so that callers handle one exception type.
            throw new KeyValueDbTable.KeyNotFoundException(e);
        } finally {
            DbUtils.closeCursor(c);
        }
    }

    /**
     * Get string for key.
     */
    public String getString(String stringId) throws KeyValueDbTable.KeyNotFoundException {
        if (stringId == null) {
            throw new KeyValueDbTable.KeyNotFoundException();
        }

        // An empty cache triggers a reload, so a table with no usable rows is queried again on
        // every call.
        if (memoryCache == null || memoryCache.isEmpty()) {
            this.rebuildMemoryCache();
        }

        // trim and lower case
        stringId = stringId.trim().toLowerCase(Locale.US);
        // containsKey is used rather than a null check on get, because a row whose two columns are
        // both null is cached with a null value, and that null is returned.
        if (memoryCache.containsKey(stringId)) {
            return memoryCache.get(stringId);
        }

        throw new KeyValueDbTable.KeyNotFoundException("No cached value for: " + stringId);
    }

    /**
     * @return true if the db is open
     */
    public boolean isOpen() {
        return this.database != null && this.database.isOpen();
    }

    /**
     * Rebuilds the in-memory cache from the table.
     */
    public void rebuildMemoryCache() {
        if (database == null || !database.isOpen()) {
            return;
        }

        SqliteDb check = new SqliteDb(database);
        // A missing table returns before the clear, so the existing cache stays as it was.
        if (!SqliteDb.tableExists(check, tableName)) {
            return;
        }

        // clear before insertion
        memoryCache.clear();

        Cursor c = null;
        try {
            c = database.query(tableName, new String[]{
                    keyColumn,
                    valueColumn,
                    fallbackColumn
            }, null, null, null, null, null);

            while (c.moveToNext()) {
                try {
                    String key = c.getString(0);
                    if (AndroidUtils.hasText(key)) {
                        // For example, the key " Title " is stored as "title", which
                        // getString("TITLE") then finds.
                        key = key.trim().toLowerCase(Locale.US);
                        String valueText;
                        // Non-blob cells, including NULL and numbers, are read as text. A
                        // blob-typed cell is never null, so its entry is always the string "true"
                        // and never the data.
                        if (c.getType(1) != Cursor.FIELD_TYPE_BLOB) {
                            valueText = c.getString(1);
                            if (valueText == null || valueText.length() == 0) {
                                valueText = c.getString(2);
                            }
                        } else {
                            // blob values are only cached as a presence flag
                            valueText = String.valueOf(!c.isNull(1));
                        }

                        // When two rows normalise to the same key, the later row overwrites the
                        // earlier one.
                        memoryCache.put(key, valueText);
                    }
                } catch (Exception e) {
                    // A failing row is logged and skipped, and the loop goes on with the next row.
                    LogUtil.logWarningOrError("KeyValueDbTable", "rebuildMemoryCache()", e);
                }
            }
        } finally {
            DbUtils.closeCursor(c);
        }
    }

    /**
     * Key not found exception.
     */
    public static class KeyNotFoundException extends Exception {

        KeyNotFoundException() {
            super();
        }

        KeyNotFoundException(String message) {
            super(message);
        }

        KeyNotFoundException(Throwable cause) {
            super(cause);
        }

    }
}
