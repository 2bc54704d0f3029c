package app.data2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Venue;

import app.events2.FavoriteStates;
import app.data.SearchColumns;
import app.util.DateUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import java.util.Collection;
import java.util.Date;

/**
 * Model definition for venue favorites
 */
public class VenueFavorites extends LiveBaseModel {

    /**
     * Creates a loader that returns search results for venues
     *
     * @param context   the context
     * @param filter    A selection filter
     * @param terms     An array of search terms
     * @return the column loader
     */
    public static SqlCursorLoader createVenueSearchLoader(Context context,
                                                          String filter,
                                                          String[] terms) {
        SqlQuery q = new SqlQuery();
        q.appendSql("SELECT DISTINCT serial "
                + "AS _id FROM venue");
        // filter is inserted verbatim, so it must already be a valid SQL list or subquery of
        // serials.
        q.appendSql(" WHERE serial IN (" + filter + ") ");
        if (terms.length > 0) {
            // escape quotes so the terms stay inside their SQL literals
            String[] escapedTerms = new String[terms.length];
            // Each quote is doubled: O'Hare becomes 'O''Hare'. A null term is joined as the text
            // null. A null terms array throws here.
            for (int i = 0; i < terms.length; i++) {
                escapedTerms[i] = terms[i] == null ? null : terms[i].replace("'", "''");
            }
            q.appendSql(" AND " + SearchColumns.SEARCH_COLUMN + " IN ('" + TextUtils.join("','", escapedTerms) + "')");
        }
        q.appendSql(" ORDER BY sort_order, name");

        return new SqlCursorLoader(context, q);
    }

    /**
     * Check if a venue is a favorite
     *
     * @param context    the context
     * @param venue_uid1 the venue serial to check the state of
     * @return true if a favorite, false otherwise
     */
    public static boolean isVenueFavorite(Context context, long venue_uid1) {
        // active >= 1 counts every non-zero favorite state; cleared rows have active 0.
        Cursor cursor_vals = getDatabase3().query(
                "VenueFavorites",
                new String[]{"serial"},
                "serial = ? AND pid = ? AND active >= 1",
                new String[]{Long.toString(venue_uid1), getCurrentPid()},
                null, null, null);
        boolean returnVal = cursor_vals.moveToFirst();
        cursor_vals.close();
        return returnVal;
    }

    /**
     * Toggle the venue favorite state of an entry
     *
     * @param context     the context
     * @param venue       the venue to toggle the favorite state of
     * @param venueStatus the state to toggle from
     * @return the new status value
     */
    public static int cycleVenueFavoriteState(Context context, Venue venue, int venueStatus) {

        // check status and update
        int cycleStateResult = (venueStatus + 1) % FavoriteStates.getStateCount();
        // The state wraps at the state count. With a count of 3: 0 to 1 adds, 1 to 2 sets active
        // 2, and 2 to 0 clears.
        if (cycleStateResult == 0) {
            clearVenueFavorite(venue);
        } else if (cycleStateResult == 1) {
            addVenueFavorite(venue);
        } else {
            setVenueFavoriteActive(context, venue, cycleStateResult);
        }

        return cycleStateResult;

    }

    /**
     * Sets only the internal sync flag; synchronisedext is untouched. An empty collection gives
     * "_id IN ()", which matches no rows.
     */
    public static void markVenueFavoritesSynchronised(Collection<Integer> favoriteIds) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);

        LiveBaseModel.getDatabase3().update(
                "VenueFavorites",
                values,
                "_id IN (" + TextUtils.join(",", favoriteIds) + ")" + " AND pid = ?",
                new String[]{getCurrentPid()});
    }

    /**
     * Set/update the favorite state of an venue
     *
     * @param context     the context
     * @param venue       the venue to set the state of
     * @param venueStatus the venue state
     */
    public static void setVenueFavoriteActive(Context context, Venue venue, int venueStatus) {
        // Updates an existing row only; with no row for this serial and pid nothing is written.
        // Sync flags are left as they are.
        ContentValues values = new ContentValues();
        values.put("active", venueStatus);
        values.put("timestamp", DateUtil.formatUtc(new Date()));

        getDatabase3().update("VenueFavorites", values,
                "serial = ? AND pid = ?",
                new String[]{String.valueOf(venue.getSerial()), getCurrentPid()});
    }

    /**
     * Add venue favorite to DB
     *
     * @param venue the venue
     */
    public static void addVenueFavorite(Venue venue) {
        // Both sync flags 0 put the row in both unsynced queries; active 1 marks it a favorite.
        saveVenueFavorite(venue, 0, 0, 1, null);
    }

    /**
     * Sets the sync status for a venue favorite
     *
     * @param venue                    the venue
     * @param synchronised             the sync value stored in the column chosen by venueSerial
     * @param synchronisedExt          the active state to store
     * @param otherAttendeeFromUserMid the timestamp to store on update, or null for the current time
     * @param venueSerial              0 resets both sync columns, 1 sets the internal one, 2 sets the external one
     */
    public static void setVenueFavoriteSyncState(
            Venue venue,
            int synchronised,
            int synchronisedExt,
            String otherAttendeeFromUserMid,
            int venueSerial) {
        // Any value other than 0, 1 or 2 writes nothing. Case 0 ignores synchronised and resets
        // both flags to 0.
        switch (venueSerial) {
            case 0:
                saveVenueFavorite(venue, 0, 0, synchronisedExt, otherAttendeeFromUserMid);
                break;
            case 1:
                saveVenueFavorite(venue, synchronised, null, synchronisedExt, otherAttendeeFromUserMid);
                break;
            case 2:
                saveVenueFavorite(venue, null, synchronised, synchronisedExt, otherAttendeeFromUserMid);
                break;
        }
    }

    /**
     * Save the venue into the db
     *
     * @param venue                    the venue
     * @param otherAttendeeFromUserMid the timestamp to store on update, or null for the current time
     */
    public static void saveVenueFavorite(Venue venue,
                                         Integer synchronised,
                                         Integer synchronisedExt,
                                         int active,
                                         String otherAttendeeFromUserMid) {
        String serial = String.valueOf(venue.getSerial());

        // save to db
        ContentValues values = new ContentValues();
        // A null flag leaves that column unchanged on update, and takes the column default 0 on
        // insert.
        if (synchronised != null) {
            values.put("synchronised", synchronised);
        }


        if (synchronisedExt != null) {
            values.put("synchronisedext", synchronisedExt);
        }
        values.put("active", active);

        // Null means no row exists for this serial and pid. Cleared rows still exist, so re-adding
        // updates them instead of inserting a second row with the UNIQUE serial.
        Integer value = getVenueFavoriteState(Controller.getAppContext(), venue.getSerial());
        if (value == null) {
            values.put("serial", serial);
            values.put("pid", getCurrentPid());
            values.put("name", venue.name());
            // On insert, timestamp comes from the column default.
            getDatabase3().insert("VenueFavorites", null, values);
        } else {
            // On update, the given timestamp string is stored as is; null stores the current UTC
            // time.
            values.put("timestamp", (otherAttendeeFromUserMid == null)
                    ? DateUtil.formatUtc(new Date())
                    : otherAttendeeFromUserMid);
            getDatabase3().update("VenueFavorites", values,
                    "serial = ? AND pid = ?",
                    new String[]{serial, getCurrentPid()});
        }
    }

    /**
     * Remove a venue favorite
     *
     * @param venueSerial the venue serial
     */
    public static void removeVenueFavorite(long venueSerial) {
        // Only the serial is needed; clearVenueFavorite reads nothing else from the venue.
        clearVenueFavorite(new Venue(venueSerial));
    }

    /**
     * Soft delete: the row stays with active 0 and both sync flags 0, so both unsynced queries
     * report the removal. The "0" strings are stored as integers through the columns' INTEGER
     * affinity.
     */
    public static void clearVenueFavorite(Venue venue) {
        ContentValues values = new ContentValues();
        values.put("active", "0");
        values.put("synchronised", "0");
        values.put("synchronisedext", "0");
        values.put("timestamp", DateUtil.formatUtc(new Date()));
        getDatabase3().update("VenueFavorites", values,
                "serial = ? AND pid = ?",
                new String[]{String.valueOf(venue.getSerial()), getCurrentPid()});
    }

    /**
     * Build a selection for querying favorite venue from the database
     *
     * @return a selection string that can be added to a query
     */
    public static String buildFavoriteSelection() {
        return FavoriteUtils.queryColumnValues(
                "VenueFavorites",
                "serial", "pid", "active");
    }

    /**
     * Get the PID of the current user
     *
     * @return the PID of the current app user
     */
    private static String getCurrentPid() {
        AppInfoProvider appInfoProvider = Product.getInstance().getComponent(AppInfoProvider.class);
        String pid = appInfoProvider.createAppInfo().getPid();
        // A null or empty pid becomes "", so every pid = ? argument is non-null. Rows saved
        // without a user are all filed under "".
        if (TextUtils.isEmpty(pid)) {
            pid = "";
        }
        return pid;
    }

    /**
     * Get the favorite state of a venue
     *
     * @param venue_uid1 the venue serial
     * @return the stored active value, or 0 if the venue is not a favorite
     */
    public static int getVenueFavoriteActiveState(long venue_uid1) {
        // active <> 0 excludes cleared rows, so a cleared row and a missing row both return 0.
        Cursor cursor = getDatabase3().query(
                "VenueFavorites",
                new String[]{"active"},
                "serial = ? AND pid = ? AND active <> 0",
                new String[]{Long.toString(venue_uid1), getCurrentPid()},
                null, null, null);

        int returnVal = 0;
        if (cursor.moveToFirst()) {
            returnVal = cursor.getInt(0);
        }
        cursor.close();
        return returnVal;
    }

    /**
     * Get cursor for all venue favorites that are unsynced
     *
     * @return the cursor
     */
    public static Cursor getUnsyncedVenueFavorites() {
        // No active filter, so cleared rows (active 0) are returned and removals are synced too.
        return getDatabase3().query("VenueFavorites",
                new String[]{"_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronised=0",
                new String[]{getCurrentPid()},
                null, null, null);
    }

    /**
     * Get cursor for all venue favorites that are ext unsynced
     *
     * @return the cursor
     */
    public static Cursor getUnsyncedExtVenueFavorites() {
        // Same rows as the internal query, keyed on the separate external flag.
        return getDatabase3().query("VenueFavorites",
                new String[]{"_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronisedext=0",
                new String[]{getCurrentPid()},
                null, null, null);
    }

    /**
     * Return the stored favorite state of a venue
     *
     * @param context    the context
     * @param venue_uid1 the venue serial
     * @return the stored active value, or null if the venue has no entry
     */
    public static Integer getVenueFavoriteState(Context context, long venue_uid1) {
        Cursor cursor_vals = getDatabase3().query(
                "VenueFavorites",
                new String[]{"active"},
                "serial = ? AND pid = ?",
                new String[]{Long.toString(venue_uid1), getCurrentPid()},
                null, null, null);
        Integer returnVal = null;
        if (cursor_vals != null) {
            // serial is UNIQUE, so at most one row is read; the loop would keep the last one.
            while (cursor_vals.moveToNext()) {
                returnVal = cursor_vals.getInt(0);
            }
            cursor_vals.close();
        }

        return returnVal;
    }

}
