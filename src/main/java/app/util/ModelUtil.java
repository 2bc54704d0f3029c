/*
 * Maps table names to model objects and short codes, picks a random serial for an object type from
 * the database, and sorts DataObject instances by their concrete type. randomSerial sends each
 * type to one of three private queries. Events go through an EventQuery restricted with
 * setWhatsOn. Attendees go through a hand-built query with active, name and optional permission
 * filters. Every other type gets a plain random pick from the table named after its enum constant.
 * Each query returns "-1" when no row comes back, and toVenue uses the is* checks to turn an
 * event, index or venue into a Venue.
 */
package app.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventQuery;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.PageAdBanner;
import com.selbero.azimov.model.Venue;

import app.core.SyncPrefs;

import app.social.types.ObjectType;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseProvider;

import net.sqlcipher.database.SQLiteDatabase;

public class ModelUtil {

    /**
     * Both "index" and "event_type" yield an EventType, and any other table name returns null, so
     * callers must check the result. Banners take the id narrowed to int, so an id above
     * Integer.MAX_VALUE wraps.
     */
    public static DataObject createModelForTable(String table, long id) {
        switch (table) {
            case "index":
            case "event_type":
                return new EventType(id);
            case "event":
                return new Event(id);
            case "meeting":
                return new Meeting(id);
            case "attendee":
                return new Attendee(id);
            case "venue":
                return new Venue(id);
            case "advertising_banners":
                return new PageAdBanner((int) id);
            default:
                return null;
        }
    }

    /**
     * The table name is the enum constant's name(), so a constant VENUE queries a table called
     * VENUE. The result stays "-1" when the cursor is null or the table has no rows.
     */
    private static String randomSerialFromTable(ObjectType type) {
        String query = "SELECT serial FROM " + type.name() + " ORDER BY RANDOM() LIMIT 1";

        String serial = "-1";
        try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery(query)) {
            if (cursor != null && cursor.moveToNext()) {
                serial = cursor.getString(0);
            }
        }

        return serial;
    }

    /**
     * Only active attendees with non-null, non-empty first and last names qualify. When permission
     * tables exist, the attendee must also have a permission among the user's own, or no matching
     * permission row at all. The LEFT JOINs can produce several rows per attendee, hence DISTINCT
     * on the serial. Returns "-1" when the database is unavailable or nothing matches.
     */
    private static String randomAttendeeSerial() {
        SQLiteDatabase db = DatabaseProvider.getDatabase();
        if (db == null) {
            return "-1";
        }

        SqlQuery sqlQuery = new SqlQuery();
        sqlQuery.appendSql("SELECT DISTINCT a.serial AS _id FROM attendee a ");
        boolean usesPermissions = Attendee.hasPermissionTables();
        if (usesPermissions) {
            sqlQuery.appendSql(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee " +
                    " LEFT JOIN permission AS p ON p.serial = apl.permission");
        }
        sqlQuery.appendSql(" WHERE a.active = 1");
        sqlQuery.appendSql(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");
        if (usesPermissions) {
            // Quotes are doubled so each permission stays a single SQL string literal.
            List<String> quotedPermissions = new ArrayList<>();
            for (Object permission : SyncPrefs.getUserPermissions()) {
                quotedPermissions.add(String.valueOf(permission).replace("'", "''"));
            }
            // With user permissions a and b, this appends AND (p.permission IN ('a','b') OR
            // p.permission IS NULL).
            sqlQuery.appendSql(" AND (p.permission IN ('" +
                    TextUtils.join("','", quotedPermissions) + "') OR p.permission IS NULL)");
        }
        sqlQuery.appendSql(" ORDER BY RANDOM() LIMIT 1");

        String query = sqlQuery.getSql();

        String serial = "-1";
        try (Cursor cursor = db.rawQuery(query, sqlQuery.getArgs())) {
            if (cursor.moveToNext()) {
                serial = cursor.getString(0);
            }
        }

        return serial;
    }

    /**
     * Filtering is left to EventQuery with setWhatsOn(true). LIMIT 1 rides along in the order-by
     * text, so one random event row comes back, and its first column is taken as the serial.
     */
    private static String randomEventSerial() {
        SqlQuery sqlQuery = new EventQuery()
                .setWhatsOn(true)
                .setOrderBy("RANDOM() LIMIT 1")
                .buildQuery();

        String serial = "-1";
        try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sqlQuery)) {
            if (cursor != null && cursor.moveToNext()) {
                serial = cursor.getString(0);
            }
        }

        return serial;
    }

    /**
     * EVENT and ATTENDEE get their own filtered queries, and all other types fall back to the bare
     * table query.
     */
    public static String randomSerial(ObjectType type) {
        String serial;
        switch (type) {
            case EVENT:
                serial = randomEventSerial();
                break;
            case ATTENDEE:
                serial = randomAttendeeSerial();
                break;
            default:
                serial = randomSerialFromTable(type);
                break;
        }

        return serial;
    }

    /**
     * The match ignores case, so "Event" and "schedule" both give "e". Unmatched names come back
     * unchanged in their original case, so "Meeting" stays "Meeting".
     */
    public static String toShortCode(String table) {
        switch (table.toLowerCase()) {
            case "index":
            case "event_type":
                return "et";
            case "schedule":
            case "event":
                return "e";
            case "venue":
                return "v";
            case "attendee":
                return "a";
            default:
                return table;
        }
    }

    /**
     * A venue is returned as the same instance. Events and index entries yield a new Venue built
     * from the referenced id. An event's venue id is passed on without a range check, while an
     * index entry needs a venue ref above 0. Anything else, including null, gives null.
     */
    public static Venue toVenue(DataObject model) {
        if (isVenue(model)) {
            return (Venue) model;
        }
        if (isEvent(model)) {
            return new Venue(((Event) model).getVenueIdValue());
        }

        if (isIndex(model)) {
            long venueRef = ((EventType) model).getVenueRef();
            if (venueRef > 0) {
                return new Venue(venueRef);
            }
        }
        return null;
    }

    /**
     * instanceof is false for null, so each is* check returns false for a null model.
     */
    public static boolean isAttendee(DataObject model) {
        return model instanceof Attendee;
    }

    public static boolean isEvent(DataObject model) {
        return model instanceof Event;
    }

    public static boolean isIndex(DataObject model) {
        return model instanceof EventType;
    }

    public static boolean isMeeting(DataObject model) {
        return model instanceof Meeting;
    }

    public static boolean isVenue(DataObject model) {
        return model instanceof Venue;
    }
}
