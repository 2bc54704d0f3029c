package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import app.beacon.BluetoothFeature;
import app.config.SemanticsStrings;
import app.util.LogUtil;
import app.util.SqliteDb;

import com.pritelor.core.model.Product;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FeatureRestrictions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * An intro row from the "intro" table. Rows are read either by serial through the binder or in
 * bulk through getColumns, and both paths go through bindCursor.
 */
public class Intro extends DataObject implements Serializable {

    /**
     * Types of intros
     */
    public enum IntroType {
        PLAIN,               // Regular intro
        LOGIN,               // Login screen
        ATTENDEES_OPTIN,     // Attendees opt-in
        IMPORT_LINKEDIN,     // Import LinkedIn
        IBEACON,             // iBeacon intro
        ACTIVATE_BADGE,      // Activate badge
        LOCATION,            // Location intro
        HYBRID_ATTENDANCE;   // Hybrid attendance

        private boolean isLoggedIn() {
            return AttendeeService.getInstance().isAuthenticated();
        }

        /**
         * True if the intro is enabled and should be shown.
         *
         * @return True or false
         */
        public boolean isEnabled() {
            // PLAIN, LOCATION and HYBRID_ATTENDANCE have no case here, so they fall through to the
            // final return and are always enabled.
            switch (this) {
                case LOGIN: {
                    // The login intro applies only while no attendee is authenticated.
                    return !AttendeeService.getInstance().isAuthenticated();
                }

                case ATTENDEES_OPTIN: {
                    // The opt-in needs a logged-in attendee, the attendee_list feature allowed,
                    // and attendee sync turned on, all at once.
                    return isLoggedIn() && FeatureRestrictions.getInstance().isFeatureEnabled(FeatureRestrictions.RestrictedFeature.attendee_list) && AttendeeService.getInstance().isSyncEnabled();
                }

                case IMPORT_LINKEDIN: {
                    return isLoggedIn() && AttendeeService.getInstance().isAttendeeListEnabled();
                }

                case IBEACON: {
                    // Whether the device supports beacons alone decides this type.
                    return Product.getInstance().getComponent(BluetoothFeature.class).getBeaconManager().isBeaconsSupported();
                }

                case ACTIVATE_BADGE: {
                    return isLoggedIn() && AttendeeService.getInstance().requiresConfirmation();
                }
            }

            return true;
        }
    }

    /**
     * Intro pages
     */
    public enum IntroPage {
        STARTUP
    }

    /**
     * The column order must match the indexes in bindCursor and the array in getColumns. The last
     * three columns go through SqliteDb.fieldOrAlias with the literals 0, '' and 1, so their
     * positions stay fixed at 9 to 11.
     */
    protected static DataObject.ObjectHydrator binder = new DataObject.ObjectHydrator("SELECT type, title, desc, action_text, action_url, picture_url, bg_url, page, serial, " + SqliteDb.fieldOrAlias("intro", "mandatory", "0", "mandatory") + ", " + SqliteDb.fieldOrAlias("intro", "action_skip", "''", "action_skip") + ", " + SqliteDb.fieldOrAlias("intro", "sort_order", "1", "sort_order") + " FROM intro WHERE serial = ?1") {
        @Override
        protected void fill(DataObject object, Cursor cursor) throws SQLException {
            bindCursor((Intro) object, cursor);
        }
    };
    private String             actionSkip;
    private String             actionText;
    private String             description2;
    private boolean            mandatory;
    private int                sortOrder;
    private IntroType          type;

    /**
     * True if the login intro should be shown.
     *
     * @return True or false
     */
    public static boolean shouldShowLoginIntro() {
        // Only a LOGIN row that exists and is mandatory counts. The shown flag is not consulted
        // here.
        final Intro intro = findByType(IntroType.LOGIN);
        return intro != null && intro.isMandatory();
    }

    /**
     * Clear the shown flag of the login intro (if it is mandatory)
     */
    public static void markLoginIntroShown() {
        final Intro intro = findByType(IntroType.LOGIN);
        if (intro != null && intro.isMandatory()) {
            // Removing the key makes hasBeenShown return false again for this version, because the
            // read defaults to false.
            SharedPrefsStore.getDefault().remove("PREF_KEY_HAS_BEEN_SHOWN_" + intro.getVersion());
        }
    }

    /**
     * Apply default text.
     *
     * @param intro The intro object.
     */
    private static void applyDefaults(Intro intro) {
        // TextUtils.isEmpty treats null and "" alike, so either value gets the default label.
        if (TextUtils.isEmpty(intro.actionText)) {
            intro.actionText = SemanticsStrings.buttonIntroNext();
        }

        if (TextUtils.isEmpty(intro.actionSkip)) {
            // Default skip label
            intro.actionSkip = SemanticsStrings.introButtonNext();
        }
    }

    /**
     * Binds the intro from the cursor.
     *
     * @param intro  The intro.
     * @param cursor The db cursor.
     */
    private static void bindCursor(final Intro intro, final Cursor cursor) {
        // Grab the data
        // 0: type, 1: title, 2 : desc, 3: action_text, 4: action_url, 5: picture url, 6: background url, 7: page, 8: serial, 9: mandatory, 10: action_skip, 11: sort order
        try {
            // Types are stored in lowercase. Locale.US keeps the upper-casing independent of the
            // device language. An unknown value is only logged and leaves type null.
            intro.type = IntroType.valueOf(cursor.getString(0).toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            LogUtil.logWarningOrError(Intro.class.getName(), "bindCursor", e);
        }

        intro.name = cursor.getString(1);
        intro.description2 = cursor.getString(2);
        intro.actionText = cursor.getString(3);
        cursor.getString(4);
        intro.pictureUrl = cursor.getString(5);
        cursor.getString(6);

        try {
            IntroPage.valueOf(cursor.getString(7).toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            LogUtil.logWarningOrError(Intro.class.getName(), "bindCursor", e);
        }

        intro.serial = cursor.getInt(8);
        // Only the exact value 1 marks an intro mandatory. Any other number, including 2, means
        // not mandatory.
        intro.mandatory = cursor.getInt(9) == 1;
        intro.actionSkip = cursor.getString(10);
        intro.sortOrder = cursor.getInt(11);

        // Apply defaults
        applyDefaults(intro);

        // Set as loaded
        intro.loaded = true;
    }

    /**
     * Builds a SQL for all intro types.
     *
     * @return A string.
     */
    private static String typeNamesSql() {
        // Builds a quoted, comma-separated list in enum declaration order, such as
        // 'plain','login',...,'hybrid_attendance' (eight entries). A comma goes before every entry
        // except the first, which is detected by the builder still being empty.
        StringBuilder builder = new StringBuilder();

        for (IntroType type : EnumSet.allOf(IntroType.class)) {
            if (!builder.toString().equals("")) {
                builder.append(",");
            }
            builder.append("'").append(type.name().toLowerCase(Locale.US)).append("'");
        }

        return builder.toString();
    }

    /**
     * Find the first intro with a given intro type.
     *
     * @param type The intro type.
     * @return The first intro or null if none was found.
     */
    public static Intro findByType(final Intro.IntroType type) {
        // Get columns
        final String[] columns = getColumns();

        // The platform restriction filter, if the column exists
        final String platformFilter = (SqliteDb.fieldExistsDefault("intro", "platform")) ? (" AND (platform IS NULL OR platform = '' OR platform = 'android')") : "";

        // Get the database
        final SqliteDb db = DatabaseHelper.getDatabase();

        // Run the query
        final Cursor cursor = db.query("intro", columns, "type=?" + platformFilter, new String[]{type.name().toLowerCase(Locale.US) }, null, null, null);
        Intro result = null;

        // With no row this returns null. Only the first row is bound, and the query has no ORDER
        // BY, so which row wins among duplicates is up to SQLite. Unlike listForPage, this path
        // applies no time window, type list or shown check.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = new Intro();
                bindCursor(result, cursor);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * List for a given intro page.
     *
     * @param page The page.
     * @return A list of intros.
     */
    public static List<Intro> listForPage(final Intro.IntroPage page) {
        // Get the database
        final SqliteDb db = DatabaseHelper.getDatabase();

        // With no database or no table, this returns an immutable empty list, so callers must not
        // add to it.
        if (db == null || !SqliteDb.tableExists(db, "intro")) {
            // No intro table
            return Collections.emptyList();
        }

        // Intro list
        final List<Intro> result = new ArrayList<Intro>();

        // Get intro table columns
        final String[] columns = getColumns();

        // Build the selection
        final String selection = "page=?" + platformAndTimeFilter();

        // Run the query, order by sort_order
        try (final Cursor cursor = db.query("intro", columns, selection, new String[]{page.name().toLowerCase(Locale.US) }, null, null, "sort_order")) {
            // Rows arrive ordered by sort_order. Intros already shown for their version are
            // dropped before the enabled check.
            while (cursor.moveToNext()) {
                // Create intro object
                final Intro intro = new Intro();
                Intro.bindCursor(intro, cursor);

                if (intro.hasBeenShown()) {
                    // Intro has already been shown
                    continue;
                }

                // Only the first unshown intro has to be enabled. After one is added, every later
                // intro is added whatever its type reports. Example: LOGIN (disabled), PLAIN,
                // ATTENDEES_OPTIN (disabled) gives PLAIN and ATTENDEES_OPTIN.
                if (!result.isEmpty() || intro.getType2().isEnabled()) {
                    // Add to the result list
                    result.add(intro);
                }
            }
        } catch (SQLException e) {
            // A query error is only logged at debug level. Intros already collected are still
            // returned.
            LogUtil.logDebug("com.selbero.azimov.model.Intro", "Unable to load intros for page, " + page.name() + ": " + e.getMessage());
        }

        return result;
    }

    /**
     * Return an array of fields selected when querying the database
     * for an intro object.
     *
     * @return columns array
     */
    public static String[] getColumns() {
        // These positions are the indexes bindCursor reads, 0 through 11.
        return new String[]{"type", "title", "desc", "action_text", "action_url", "picture_url", "bg_url", "page", "serial", SqliteDb.fieldOrAlias("intro", "mandatory", "0", "mandatory"), SqliteDb.fieldOrAlias("intro", "action_skip", "''", "action_skip"), SqliteDb.fieldOrAlias("intro", "sort_order", "1", "sort_order") };
    }

    /**
     * Build the platform and time filter SQL.
     *
     * @return A SQL string.
     */
    private static String platformAndTimeFilter() {
        // Every part starts with " AND " so the result can be appended directly to "page=?".
        String filter = "";

        if (SqliteDb.fieldExistsDefault("intro", "platform")) {
            filter += " AND (platform IS NULL OR platform = '' OR platform = 'android')";
        }

        boolean timeSupported = SqliteDb.fieldExistsDefault("intro", "time_start") && SqliteDb.fieldExistsDefault("intro", "time_stop");
        if (timeSupported) {
            // A null or empty bound leaves that side open. datetime('now') is UTC text in SQLite,
            // so the stored times must use the same 'YYYY-MM-DD HH:MM:SS' form to compare
            // correctly as strings.
            filter += " AND (time_start IS NULL OR time_start = '' OR time_start <= datetime('now')) AND (time_stop IS NULL OR time_stop = '' OR time_stop >= datetime('now'))";
        }

        // Only accept enabled intro types (the ones we have implemented)
        filter += " AND type IN (" + typeNamesSql() + ")";

        return filter;
    }

    /**
     * True if this intro has already been shown.
     *
     * @return True / false.
     */
    public boolean hasBeenShown() {
        // The key includes getVersion(), so a different version value gets its own, initially
        // unset, flag.
        return SharedPrefsStore.getDefault().getBoolean("PREF_KEY_HAS_BEEN_SHOWN_" + getVersion(), false);
    }

    /**
     * True if this intro is mandatory.
     *
     * @return True or false.
     */
    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * Mark this intro as shown.
     */
    public void markAsShown() {
        // This is the same key that hasBeenShown reads and markLoginIntroShown removes.
        SharedPrefsStore.getDefault().putBoolean("PREF_KEY_HAS_BEEN_SHOWN_" + getVersion(), true);
    }

    @Override
    protected void loadFields() {
        binder.hydrate(this);
    }

    /**
     * Returns a semantic or default skip action title.
     *
     * @return The skip action title.
     */
    public String getActionSkip() {
        return actionSkip;
    }

    /**
     * Returns a semantic or default action title.
     *
     * @return The action title.
     */
    public String getActionText() {
        return actionText;
    }

    /**
     * Return the intro description.
     *
     * @return The description.
     */
    public String getDescription2() {
        return description2;
    }

    /**
     * Returns the intro type.
     *
     * @return The intro type.
     */
    public IntroType getType2() {
        return type;
    }

    /**
     * Return the intro sort order.
     *
     * @return The sort order.
     */
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public String getTableName() {
        return "intro";
    }
}
