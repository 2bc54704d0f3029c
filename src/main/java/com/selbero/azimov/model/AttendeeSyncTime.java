/*
 * Keeps, per serial reference, the time an attendee was last synced, stored in the
 * attendee_sync_time table. The constructor loads any stored row, isWithinSyncWindow compares that
 * time with the configured interval, and saveSyncTime writes the current time back.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import app.config.AppConfig;
import app.data2.DatabaseManager;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Tracks the last time an attendee record was synced
 */
public class AttendeeSyncTime {
    private int syncTimeIndex = 0;
    private int idIndex = 1;
    private int id = -1;

    private String serialRef = "-1";
    private long syncTime = -1L;

    public AttendeeSyncTime(String serialRef) {
        // A "-1" reference skips the lookup, leaving syncTime and id at -1.
        if (!"-1".equals(serialRef)) {
            this.serialRef = serialRef;
            Cursor cursor = getDatabase().query("attendee_sync_time", new String[]{"sync_time", "id"}, "serial_ref = ?", new String[]{this.serialRef}, null, null, null);
            if (cursor.moveToNext()) {
                // The indexes follow the projection order: sync_time, then id.
                this.syncTime = cursor.getLong(this.syncTimeIndex);
                this.id = cursor.getInt(this.idIndex);
            }
            cursor.close();
        }
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    public boolean isWithinSyncWindow() {
        // Work out if the record was last synced recently (sync window)
        long syncDiff = AppConfig.getAttendeeSyncInterval();
        // Synced at 1000 ms with an interval of 500 gives true until the clock reaches 1500.
        return (syncTime + syncDiff > System.currentTimeMillis());
    }

    public void saveSyncTime() {
        ContentValues values = new ContentValues();
        values.put("sync_time", System.currentTimeMillis());
        // With a loaded id, CONFLICT_REPLACE overwrites that row. Otherwise the id is left for the
        // database to assign.
        if (id > -1) {
            values.put("id", id);
        }
        values.put("serial_ref", serialRef);
        getDatabase().insertWithOnConflict("attendee_sync_time", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
