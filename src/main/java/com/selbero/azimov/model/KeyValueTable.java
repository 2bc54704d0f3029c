/*
 * Reads key/value pairs from one SQLite table. String lookups are served from a static in-memory
 * map, and blob lookups go straight to the database. The constructor fills the map from the whole
 * table, and getValue refills it whenever it is empty. Because the map is static, rebuilding from
 * any instance clears entries that other instances loaded.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import app.util.AndroidUtils;
import app.util.DbUtils;
import app.util.LogUtil;
import app.util.SqliteDb;

import java.util.HashMap;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class KeyValueTable {

  private final SQLiteDatabase database;
  private final String tableName;
  private final String keyColumn;
  private final String valueColumn;
  private final String altValueColumn;
  /**
   * In-memory copy of the table's key/value pairs, keyed by the trimmed,
   * lower-cased key. Shared by all instances.
   */
  private static final HashMap<String, String> memoryCache = new HashMap<String, String>();

  public KeyValueTable(SQLiteDatabase database, String tableName, String keyColumn,
      String valueColumn, String altValueColumn) {
    this.database = database;
    this.tableName = tableName;
    this.keyColumn = keyColumn;
    this.valueColumn = valueColumn;
    this.altValueColumn = altValueColumn;

    rebuildMemoryCache();
  }

  /**
   * Matches the key with LIKE, so % and _ act as wildcards and ASCII case is ignored, and reads
   * the first row only. A null or empty value column falls back to the alternate column. A closed
   * or missing database returns an empty array. No matching row, or an SQLite error, throws
   * KeyValueException.
   */
  public byte[] getBlobValue(String key) throws KeyValueException {
    if (database == null || !database.isOpen()) return new byte[0];

    Cursor c = null;
    try {
      c = database.query(
          tableName,
          new String[] { valueColumn , altValueColumn},
          keyColumn + " LIKE ?",
          new String[] { key },
          null,
          null,
          null,
          "1");

      if (c != null && c.getCount() > 0 && c.moveToFirst()) {
        byte[] rc = c.getBlob(0);
        if (rc == null || rc.length == 0) {
          rc =  c.getBlob(1);
        }
        return rc;
      } else {
        throw new KeyValueException("No blob value for: " + key);
      }
    } catch (SQLiteException e) {
      throw new KeyValueException(e);
    } finally {
      DbUtils.closeCursor(c);
    }
  }

  /**
   * Normalizes the key the same way as the cache, so " Color " and color name one entry. A null
   * key, or a key absent from the cache, throws. A key that is present may still map to null, and
   * a blob column comes back as true or false.
   */
  public String getValue(String key) throws KeyValueException {
    String o = null;
    if (key == null) throw new KeyValueException();

    if (memoryCache == null || memoryCache.isEmpty()) {
      rebuildMemoryCache();
    }

    key = key.trim().toLowerCase(Locale.US);
    if (memoryCache.containsKey(key)) {
      o = memoryCache.get(key);
    } else {
      throw new KeyValueException("No cached value for: " + key);
    }

    return o;
  }

  public boolean isAvailable() {
    return database != null && database.isOpen();
  }

  /**
   * Leaves the existing map untouched when the database is unavailable or the table does not
   * exist; otherwise clears it and reloads every row. Rows with blank keys are skipped, and a
   * failing row is logged and skipped. A later row whose normalized key repeats an earlier one
   * overwrites it.
   */
  public void rebuildMemoryCache() {
    if (database == null || !database.isOpen()) return;

    SqliteDb db = new SqliteDb(database);
    if (!SqliteDb.tableExists(db, tableName)) return;

    memoryCache.clear();

    Cursor c = null;
    try {
      c = database.query(tableName,
            new String[] {keyColumn, valueColumn, altValueColumn }, null, null, null, null, null);
      while (c.moveToNext()) {
        try {
          String key = c.getString(0);
          if (AndroidUtils.hasText(key)) {
            key = key.trim().toLowerCase(Locale.US);

            Object value = null;
            if (c.getType(1) == Cursor.FIELD_TYPE_BLOB) {
              value = !c.isNull(1); // BLOBs are cached only as whether they are non-null.
            } else {
              value = c.getString(1);
              // An empty string in the value column falls back to the alternate column, as
              // getBlobValue does for blobs.
              if (value == null || ((String) value).length() == 0) {
                value = c.getString(2);
              }
            }

            memoryCache.put(key, value == null ? null : String.valueOf(value));
          }
        } catch (Exception e) {
          LogUtil.logTraceOrError("KeyValueDbTable", "rebuildMemoryCache()", e);
        }
      }
    } finally {
      DbUtils.closeCursor(c);
    }
  }

  public static class KeyValueException extends Exception {

    KeyValueException() {
    }

    KeyValueException(Throwable e) {
      super(e);
    }

    KeyValueException(String message) {
      super(message);
    }
  }
}
