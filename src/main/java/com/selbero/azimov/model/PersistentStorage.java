/*
 * Keeps user-placed map pins in a local SQLCipher database managed by a nested open helper. open
 * must be called before any other method. It closes the previous helper, loads the native
 * libraries and creates a new helper. Each write opens the database, changes one row and closes
 * the database.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

@Deprecated
public class PersistentStorage {
    private StorageHelper helper;

    private SQLiteDatabase getReadableDb() {
        return this.helper.getReadableDatabase("");
    }

    private SQLiteDatabase getWritableDb() {
        return this.helper.getWritableDatabase("");
    }

    public long insertUserLocation(String label, String lat, String lng, String path) {
        LogUtil.logDebug("PersistentStorage", "inserting custom pin into db");
        SQLiteDatabase db = this.getWritableDb();
        ContentValues cv = new ContentValues();
        cv.put("label", label);
        cv.put("latitude", lat);
        cv.put("longitude", lng);
        cv.put("icon", path);
        // insert returns the new row id, or -1 when the insert fails.
        long id = db.insert("UserLocations", null, cv);
        db.close();
        return id;
    }

    public void close() {
        if (this.helper != null) {
            this.helper.close();
        }

    }

    /**
     * Returns null when no row has this id.
     */
    public String getLocationLabel(long id) {
        SQLiteDatabase db = this.getReadableDb();
        Cursor c = db.query("UserLocations", new String[]{"label"}, "_id=" + id, null, null, null, null);
        String toRet = null;
        if (c != null) {
            if (c.moveToFirst()) {
                toRet = c.getString(0);
            }

            c.close();
        }

        return toRet;
    }

    public void open(Context c) {
        this.close();
        SQLiteDatabase.loadLibs(c);
        this.helper = new StorageHelper(c);
    }

    public void deleteUserLocation(long id) {
        LogUtil.logDebug("PersistentStorage", "removing a custom pin");
        SQLiteDatabase db = this.getWritableDb();
        db.delete("UserLocations", "_id=" + id, null);
        db.close();
    }

    public void updateUserLocationLabel(long id, String newName) {
        SQLiteDatabase db = this.getWritableDb();
        ContentValues cv = new ContentValues();
        cv.put("label", newName);
        db.update("UserLocations", cv, "_id=?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void updateUserLocationIcon(long id, String icon) {
        SQLiteDatabase db = this.getWritableDb();
        ContentValues cv = new ContentValues();
        cv.put("icon", icon);
        db.update("UserLocations", cv, "_id=?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * The cursor is returned open, and the caller must close it.
     */
    public Cursor getUserLocations() {
        LogUtil.logDebug("PersistentStorage", "quering for custom pins");
        SQLiteDatabase db = this.getReadableDb();
        return db.query("UserLocations", new String[]{"_id", "label", "latitude", "longitude", "icon"}, null, null, null, null, null);
    }

    private static class StorageHelper extends SQLiteOpenHelper {
        StorageHelper(Context context) {
            // Schema version 18; raising it runs onUpgrade against existing files.
            super(context, "persistentstorage.db", null, 18);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Latitude and longitude are declared INTEGER but are written as strings. SQLite
            // affinity converts numeric text into an INTEGER or REAL value.
            db.execSQL("CREATE TABLE UserLocations (_id INTEGER PRIMARY KEY,label TEXT,latitude INTEGER,longitude INTEGER,icon TEXT);");
            db.execSQL("CREATE TABLE ImageRatings (_id INTEGER PRIMARY KEY,imageId TEXT,rating INTEGER);");
        }

        /**
         * The steps are cumulative. An upgrade from version 1 creates ImageRatings and drops the
         * three legacy tables, while an upgrade from version 5 only drops the tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 2) {
                db.execSQL("CREATE TABLE ImageRatings (_id INTEGER PRIMARY KEY,imageId TEXT,rating INTEGER);");
            }

            if (oldVersion < 18) {
                db.execSQL("DROP TABLE IF EXISTS pid_category");
                db.execSQL("DROP TABLE IF EXISTS cache_record");
                db.execSQL("DROP TABLE IF EXISTS pid");
            }

        }
    }
}
