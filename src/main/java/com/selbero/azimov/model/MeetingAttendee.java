/*
 * Holds one meeting attendee's first and last name, identified by a string serial, and stores it
 * in meeting_attendee. An attendee built from a cursor takes all three fields from it. The name
 * getters then call load, which queries by serial and records that it ran. save derives a serial
 * from the names when none was assigned and writes with replace-on-conflict.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import app.data2.DatabaseManager;

import net.sqlcipher.database.SQLiteDatabase;

public class MeetingAttendee {

    /**
     * Order must match the cursor positions read by the Cursor constructor and by load, which
     * builds its column list from this enum.
     */
    public static enum AttendeeColumn {
        first_name,
        last_name,
        serial
    }

    /**
     * Set after the first query even when no row matched, so later getters do not query again.
     */
    private boolean loaded;
    private String firstName = "";
    private String lastName = "";
    /**
     * -1 means no serial yet; save replaces it with computeSerial.
     */
    private String serial = "-1";

    public MeetingAttendee(Cursor c) {

        this.firstName = c.getString(AttendeeColumn.first_name.ordinal());
        this.lastName = c.getString(AttendeeColumn.last_name.ordinal());
        this.serial = c.getString(AttendeeColumn.serial.ordinal());
    }

    /**
     * Example: first name "A" and last name "B" give "AB".hashCode() = 2081, so the serial is
     * "2081". Different splits of the same text, such as "AB" and "", give the same serial, and
     * save then replaces one row with the other.
     */
    private String computeSerial() {
        final String hash = firstName + lastName;
        return "" + hash.hashCode();
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    private void load() {
        if (loaded) {
            return;
        }

        final AttendeeColumn[] columns = AttendeeColumn.values();
        final String[] cols = new String[columns.length];

        for (int i = 0; i < columns.length; i++) {
            cols[i] = columns[i].name();
        }

        Cursor c = getDatabase().query(
                "meeting_attendee",             // table
                cols,                            // columns
                AttendeeColumn.serial + " = ?", // selection
                new String[]{serial},           // selection args
                null,                           // groupBy
                null,                           // having
                null                            // order
        );

        // Only the first matching row is used; with none, the names keep their current values.
        if (c.moveToNext()) {
            lastName = c.getString(AttendeeColumn.last_name.ordinal());
            firstName = c.getString(AttendeeColumn.first_name.ordinal());
        }
        c.close();

        loaded = true;
    }

    public String getFirstName() {
        load();
        return this.firstName;
    }

    public String getLastName() {
        load();
        return this.lastName;
    }

    public String getSerial() {
        return this.serial;
    }

    /**
     * A serial of "-1" was never assigned, so one is derived from the names on first save. The row
     * is replaced on a serial conflict. The result reflects whether the returned row id is other
     * than -1.
     */
    public boolean save() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(AttendeeColumn.first_name.name(), this.firstName);
        contentValues.put(AttendeeColumn.last_name.name(), this.lastName);

        if ("-1".equals(this.serial)) {
            this.serial = computeSerial();
        }

        contentValues.put(AttendeeColumn.serial.name(), this.serial);

        long newId = getDatabase().insertWithOnConflict(
                "meeting_attendee",
                null,
                contentValues,
                SQLiteDatabase.CONFLICT_REPLACE
        );

        return newId != -1;
    }

    /**
     * serial is the primary key, and it is the conflict that save's CONFLICT_REPLACE resolves.
     */
    public static final String createTableSql =
            "CREATE TABLE meeting_attendee ("
                    + AttendeeColumn.first_name + " text, "
                    + AttendeeColumn.last_name + " text,"
                    + AttendeeColumn.serial + " integer PRIMARY KEY"
                    + ")";
}
