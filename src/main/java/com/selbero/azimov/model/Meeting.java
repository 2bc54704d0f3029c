/*
 * Stores a meeting in the meeting table and its keyed extras in meeting_extra, and exposes it to
 * calendar and reminder actions. A Meeting is built from a cursor, an id or an original id. Its
 * getters call ensureLoaded, and loadFields fills the fields through MeetingLoader, whose joined
 * query returns one row per extra. save writes the meeting row and falls back to an update by
 * original_id when the insert fails. In the same transaction it then re-keys and saves the
 * attendees and rewrites the extras. MeetingActions wraps a Meeting for the actions interface,
 * reading through its getters and persisting changes with save.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import actions.ActionsSource;
import app.data2.DatabaseManager;
import app.data2.EventFavorites;
import app.res.StringRes;
import app.ui.MeetingAttendees;
import app.util.AgendaUtil;
import app.util.DateUtil;
import app.util.DbUtils;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDb;

import com.selbero.azimov.Controller;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class Meeting extends DataObject {

    /**
     * createTableSql, MeetingColumns.withTableName and every query in this class build on this
     * name.
     */
    public static String tableName = "meeting";
    private String color;
    private String description3 = "";
    private String location = "";
    private Date startTime;
    private Date endTime;
    private String topRightImage;
    /**
     * Each Meeting owns one loader, whose SQL is built once when the loader is constructed.
     */
    private MeetingLoader loader = new MeetingLoader();
    /**
     * Built from getVersion() when the object is created; save replaces it through reloadAttendees
     * with one built from the stored serial.
     */
    private MeetingAttendees attendees = new MeetingAttendees(""+this.getVersion());
    /**
     * -1 means unset for these three fields: save leaves such columns out, so an insert gets the
     * table default and an update keeps the stored value.
     */
    private int reminder = -1;
    private int calendarId = -1;
    private long calendarEventId = -1;
    /**
     * Keyed by extra key, so adding the same key twice keeps the last entry; save mirrors this map
     * into meeting_extra.
     */
    private Map<String, DataExtension> extras = new HashMap<>();

    /**
     * Hydrates one meeting by _id together with its extras. The LEFT JOIN yields one row per
     * extra, or a single row with null extra columns when there are none, and the meeting columns
     * repeat on every row.
     */
    private class MeetingLoader extends ObjectHydrator {

        MeetingLoader() {
            // ?1 is the meeting id. Column positions follow columnList: the 12 MeetingColumns
            // first, then the 7 ExtraColumns.
            super("SELECT " + columnList() + " FROM " + tableName + " LEFT JOIN meeting_extra"
                    + " on " + MeetingColumns._id.withTableName() + " = "
                    + ExtraColumns.serial.withTableName()
                    + " WHERE " + MeetingColumns._id.withTableName() + " = ?1");
        }

        @Override
        protected SQLiteDatabase getDatabase() {
            return DatabaseManager.getInstance().getWritableDatabase();
        }

        @Override
        protected void fill(DataObject row, Cursor c) throws SQLException {
            Meeting menu = (Meeting) row;
            menu.name = c.getString(MeetingColumns.name.ordinal());
            menu.startTime = SqliteDb.getDate(c, MeetingColumns.start_time.ordinal());
            menu.endTime = SqliteDb.getDate(c, MeetingColumns.end_time.ordinal());
            menu.location = c.getString(MeetingColumns.location.ordinal());
            menu.serial = c.getInt(MeetingColumns._id.ordinal());
            menu.originalSerial = c.getString(MeetingColumns.original_id.ordinal());
            menu.color = c.getString(MeetingColumns.color.ordinal());
            menu.topRightImage = c.getString(MeetingColumns.top_right_image.ordinal());
            menu.description3 = c.getString(MeetingColumns.description.ordinal());
            menu.reminder = c.getInt(MeetingColumns.reminder.ordinal());
            menu.calendarId = c.getInt(MeetingColumns.calendar_id.ordinal());
            menu.calendarEventId = c.getInt(MeetingColumns.calendar_event_id.ordinal());
            attendees.getAttendees();

            // Extra columns start after the 12 meeting columns. Example: ExtraColumns.key has
            // ordinal 0 and is read at index 12; picture_url has ordinal 6 and is read at index
            // 18.
            int offset = MeetingColumns.values().length;
            // The cursor is already on the first row. Each joined row with a key adds one extra,
            // and the loop leaves the cursor past the last row.
            do {
                // A null key marks the LEFT JOIN row of a meeting without extras, so that row adds
                // nothing.
                if (!c.isNull(ExtraColumns.key.ordinal() + offset)) {
                    menu.addExtra(
                            c.getString(ExtraColumns.key.ordinal() + offset),
                            c.getString(ExtraColumns.value.ordinal() + offset),
                            c.getString(ExtraColumns.title.ordinal() + offset),
                            c.getString(ExtraColumns.subtitle.ordinal() + offset),
                            c.getString(ExtraColumns.picture_url.ordinal() + offset)
                    );
                }
            } while (c.moveToNext());
        }
    }


    /**
     * The cursor must hold the MeetingColumns in enum order at positions 0 to 11. top_right_image
     * and the extras are not read here.
     */
    public Meeting(Cursor c) {
        readFromCursor(c, this);
    }

    public Meeting(long id) {
        super(id);
    }

    /**
     * Only the original id is set here, and save's update fallback matches rows on it.
     */
    public Meeting(String originalSerial) {
        this.originalSerial = originalSerial;
    }

    private void readFromCursor(Cursor c, Meeting menu) {
        menu.name = c.getString(MeetingColumns.name.ordinal());
        menu.startTime = SqliteDb.getDate(c, MeetingColumns.start_time.ordinal());
        menu.endTime = SqliteDb.getDate(c, MeetingColumns.end_time.ordinal());
        menu.description3 = c.getString(MeetingColumns.description.ordinal());
        menu.location = c.getString(MeetingColumns.location.ordinal());
        menu.serial = c.getInt(MeetingColumns._id.ordinal());
        menu.originalSerial = c.getString(MeetingColumns.original_id.ordinal());
        menu.color = c.getString(MeetingColumns.color.ordinal());
        menu.reminder = c.getInt(MeetingColumns.reminder.ordinal());
        menu.calendarId = c.getInt(MeetingColumns.calendar_id.ordinal());
        menu.calendarEventId = c.getInt(MeetingColumns.calendar_event_id.ordinal());

        attendees.getAttendees();
    }

    /**
     * Produces the table-qualified list in enum order, meeting columns first and then extras, e.g.
     * "meeting.name,meeting.start_time,...,meeting_extra.picture_url". The ordinals used in fill
     * depend on this order.
     */
    private String columnList() {
        StringBuilder list = new StringBuilder();
        for (MeetingColumns column : MeetingColumns.values()) {
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(column.withTableName());
        }
        for (ExtraColumns column : ExtraColumns.values()) {
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(column.withTableName());
        }
        return list.toString();
    }

    private long getCalendarEventId() {
        ensureLoaded();
        return calendarEventId;
    }

    private int getCalendarId() {
        ensureLoaded();

        return calendarId;
    }

    /**
     * Returns nine columns in a fixed shape: constant -1 values, an empty link and the literal
     * 'm', plus the extra's value, title, subtitle, picture_url and serial under alias names. Rows
     * are filtered to this meeting's serial.
     */
    private SqlQuery.Builder buildExtraQuery() {
        SqlQuery.Builder attendeeQuery = new SqlQuery.Builder().table("meeting_extra");
        return attendeeQuery.columns(new String[]{
                "-1 as _id",
                ExtraColumns.value + " as value",
                ExtraColumns.title + " as title",
                ExtraColumns.subtitle + " as subtitle",
                "'' as link",
                ExtraColumns.picture_url + " as picture_url",
                "'m'",
                ExtraColumns.serial + " as serial_ref",
                "-1"
        }).whereWithArgs(ExtraColumns.serial + "=?", serial);
    }

    public static SQLiteDatabase getDatabase2() {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    private int getReminder() {
        ensureLoaded();
        return reminder;
    }

    /// look up the id of an item by original id
    public static long findIdByOriginalId(String originalId) {
        // single quotes are doubled so the id stays inside the SQL string literal
        String sql = "SELECT " + MeetingColumns._id + " FROM " + tableName + " WHERE " + MeetingColumns.original_id + " = '" + String.valueOf(originalId).replace("'", "''") + "'";
        SqliteDb db = null;
        SQLiteDatabase database = getDatabase2();
        if (database != null) {
            db = new SqliteDb(database);
        }

        // With no writable database db stays null and the result is -1. A found id of 42 comes
        // back from getDouble as 42.0 and is narrowed to 42. A null originalId becomes the text
        // "null" through String.valueOf.
        Double id = db != null ? db.getDouble(sql) : null;

        return id != null ? id.longValue() : -1;
    }

    /**
     * save calls this before attendees.saveAll, so the attendees are saved under the stored id
     * instead of the value this object was built with.
     */
    private void reloadAttendees(long id) {
        final List<MeetingAttendee> oldAttendees = attendees.getAttendees();
        attendees = new MeetingAttendees(""+id);
        for (MeetingAttendee oa : oldAttendees) {
            attendees.addAttendee(oa);
        }
    }

    /**
     * A key already present is replaced; a null key throws NullPointerException from
     * DataExtension.
     */
    public void addExtra(String key, String value, String title, String subtitle, String pictureUrl) {
        extras.put(key, new DataExtension(key, value, title, subtitle, pictureUrl));
    }

    /**
     * Constant order is the cursor column order used by fill and readFromCursor, so reordering or
     * inserting constants moves every read.
     */
    public static enum MeetingColumns {
        name,
        start_time,
        end_time,
        location,
        _id,
        original_id,
        color,
        description,
        top_right_image,
        reminder,
        calendar_id,
        calendar_event_id
        ;

        /**
         * Example: _id gives "meeting._id".
         */
        public String withTableName() {
            return tableName + "." + name();
        }
    }

    /**
     * fill's offset arithmetic depends on this order; save and the table SQL use only the names.
     */
    public static enum ExtraColumns {
        key,
        value,
        serial,
        title,
        subtitle,
        link,
        picture_url
        ;

        public String withTableName() {
            return "meeting_extra." + name();
        }
    }

    /**
     * Immutable value for one extra. The constructor is private, so instances come only from
     * addExtra.
     */
    public static class DataExtension {

        public final String key;
        public final String value;
        public final String title;
        public final String subtitle;
        public final String pictureUrl;

        private DataExtension(String key, String value, String title, String subtitle, String pictureUrl) {
            // meeting_extra.key is NOT NULL and the extras map is keyed by it, so a null key is
            // refused here.
            if (key == null) {
                throw new NullPointerException("DataExtension key must not be null");
            }
            this.key = key;
            this.value = value;
            this.title = title;
            this.subtitle = subtitle;
            this.pictureUrl = pictureUrl;
        }
    }

    public String getColor() {
        ensureLoaded();
        return color;
    }

    public String getDescription3() {
        ensureLoaded();
        return description3;
    }

    public Date getEndTime() {
        ensureLoaded();
        return endTime;
    }

    public String getLocation() {
        ensureLoaded();
        return location;
    }

    public Date getStartTime() {
        ensureLoaded();
        return startTime;
    }

    /**
     * Unlike the other getters this one does not call ensureLoaded, so it returns whatever a
     * setter or a fill last stored.
     */
    public String getTopRightImage() {
        return topRightImage;
    }

    public boolean hasAttendees() {
        return this.attendees.hasAttendees();
    }

    @Override
    public int getUri() {
        return -666;
    }

    @Override
    public String getExtraInfo() {
        return "/agenda_item";
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getType() {
        return "meeting";
    }


    @Override
    public String getTypeCode() {
        return "m";
    }

    /**
     * original_id is UNIQUE, so a second insert with the same original id fails in save and takes
     * the update path. The three INTEGER columns default to 0 when save omits them.
     */
    public static final String createTableSql =
            "CREATE TABLE " + tableName + "("
                    + MeetingColumns._id + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                    + MeetingColumns.start_time + " datatime, "
                    + MeetingColumns.end_time + " datatime, "
                    + MeetingColumns.location + " text,"
                    + MeetingColumns.color + " text,"
                    + MeetingColumns.name + " text, "
                    + MeetingColumns.top_right_image + " text,"
                    + MeetingColumns.description + " text,"
                    + MeetingColumns.original_id + " text UNIQUE,"
                    + MeetingColumns.reminder + " INTEGER DEFAULT(0),"
                    + MeetingColumns.calendar_id + " INTEGER DEFAULT(0), "
                    + MeetingColumns.calendar_event_id + " INTEGER DEFAULT(0) "
                    + ")";

    // @formatter:off
    public static final String createExtraTableSql =
            "CREATE TABLE meeting_extra("
                    + ExtraColumns.serial + " INTEGER,"
                    + ExtraColumns.key + " TEXT NOT NULL,"
                    + ExtraColumns.value + " TEXT DEFAULT NULL,"
                    + ExtraColumns.title + " TEXT DEFAULT NULL,"
                    + ExtraColumns.subtitle + " TEXT DEFAULT NULL,"
                    + ExtraColumns.link + " TEXT DEFAULT NULL,"
                    + ExtraColumns.picture_url + " TEXT DEFAULT NULL, "
                    + "PRIMARY KEY (" + ExtraColumns.serial + "," + ExtraColumns.key + "), "
                    + "FOREIGN KEY (" + ExtraColumns.serial + ") "
                    + "  REFERENCES " + tableName + "(" + MeetingColumns._id + ") "
                    + "  ON DELETE CASCADE)";
    // @formatter:on

    public static final String[] upgradeSql = new String[]{
            "ALTER TABLE meeting_extra RENAME TO meeting_extra_old;",
            createExtraTableSql, // new table
            "INSERT INTO meeting_extra (serial, \"key\", \"value\") SELECT serial, key, value FROM meeting_extra_old;",
            "DROP TABLE meeting_extra_old;"};

    /**
     * Writes the meeting first. When a serial exists afterwards, it also writes the attendees and
     * extras, all inside one transaction.
     */
    public boolean save() {
        final ContentValues values = new ContentValues();
        final String start = DateUtil.formatUtc(this.startTime);
        final String end = DateUtil.formatUtc(this.endTime);

        values.put(MeetingColumns.start_time.name(), start);
        values.put(MeetingColumns.end_time.name(), end);
        values.put(MeetingColumns.name.name(), this.name);
        values.put(MeetingColumns.original_id.name(), this.originalSerial);
        values.put(MeetingColumns.color.name(), this.color);
        values.put(MeetingColumns.description.name(), this.description3);
        values.put(MeetingColumns.location.name(), this.location);
        values.put(MeetingColumns.top_right_image.name(), this.topRightImage);

        // Values of -1 stay out of the row, so an insert gets DEFAULT(0) and an update keeps the
        // stored value.
        if (reminder > -1) {
            values.put(MeetingColumns.reminder.name(), reminder);
        }

        if (calendarId > -1) {
            values.put(MeetingColumns.calendar_id.name(), calendarId);
        }

        if (calendarEventId > -1) {
            values.put(MeetingColumns.calendar_event_id.name(), calendarEventId);
        }

        // Sending _id makes the insert fail on the primary key when that row already exists, which
        // also leads to the update path.
        if (serial > -1) {
            values.put(MeetingColumns._id.name(), serial);
        }

        long newSerial = -1;
        final SQLiteDatabase database = getDatabase2();
        database.beginTransaction();
        try {
            Cursor cursor = null;
            try {
                // insertOrThrow raises SQLException on a constraint clash, such as an existing
                // original_id or _id, and the catch turns that into an update.
                newSerial = database.insertOrThrow(tableName, null, values);
                this.serial = (int) newSerial;
            } catch (SQLException e) {
                try {
                    // Updates the row that has the same original_id, then reads its _id back. If
                    // this also throws, serial becomes -1 and the attendee and extra writes below
                    // are skipped.
                    database.updateWithOnConflict(tableName, values, MeetingColumns.original_id + "=?", new String[]{this.originalSerial}, SQLiteDatabase.CONFLICT_REPLACE);
                    cursor = database.query(tableName, new String[]{MeetingColumns._id.toString()}, MeetingColumns.original_id + "=?", new String[]{this.originalSerial}, null, null, null);
                    if (cursor.moveToFirst()) {
                        this.serial = cursor.getInt(0);
                    }
                } catch (SQLException se) {
                    this.serial = -1;
                    newSerial = -1;
                } finally {
                    DbUtils.closeCursor(cursor);
                }
            }

            // Runs when either the insert or the update produced an id.
            if (newSerial > -1 || serial > -1) {
                // re-key the attendees to the new id
                reloadAttendees(serial);

                // save the sub list of attendees
                attendees.saveAll();

                // save extras
                database.delete("meeting_extra", ExtraColumns.serial + "=?", new String[]{String.valueOf(serial)});
                // The stored extras for this serial were deleted just above, so the table ends up
                // matching the map exactly; an empty map leaves none.
                for (final DataExtension e : extras.values()) {
                    final ContentValues extraValues = new ContentValues();
                    extraValues.put(ExtraColumns.serial.name(), this.serial);
                    extraValues.put(ExtraColumns.key.name(), e.key);
                    extraValues.put(ExtraColumns.value.name(), e.value);
                    extraValues.put(ExtraColumns.title.name(), e.title);
                    extraValues.put(ExtraColumns.subtitle.name(), e.subtitle);
                    extraValues.put(ExtraColumns.picture_url.name(), e.pictureUrl);
                    database.insertWithOnConflict("meeting_extra", null, extraValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

            // Without this call endTransaction rolls back. An exception escaping the body skips
            // it, so partial writes are discarded.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // Example: an insert returning 7 gives true. A failed insert followed by an update that
        // finds _id 3 leaves newSerial at -1 but serial at 3, which is also true.
        return newSerial >= 0 || this.serial >= 0;
    }

    public void setDescription(String description3) {
        this.description3 = description3;
    }


    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }


    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setTopRightImage(String topRightImage) {
        this.topRightImage = topRightImage;
    }

    /**
     * Hydrates this object through MeetingLoader, whose query is bound to the meeting id.
     */
    @Override
    protected void loadFields() {
        this.loader.hydrate(this);
    }

    @Override
    public ActionsSource getMetadata() {
        return new MeetingActions(this);
    }


    @Override
    public SqlCursorLoader getDataExtensionCursor(String extraKey) {
        SqlQuery query = buildDataExtensionQuery(extraKey);
        return new SqlCursorLoader(Controller.getContext(), query, getDatabase2());
    }

    @Override
    protected SqlQuery buildDataExtensionQuery(String key) {
        // Appends an AND, so a row must match both this meeting's serial and the given key. The
        // (serial, key) primary key allows at most one such row.
        return buildExtraQuery().where(" AND ").whereWithArgs(ExtraColumns.key + "=? ", key).build();
    }

    /**
     * Adapts a Meeting for the actions interface. Most reads go through the meeting's loading
     * getters, and changes are written with save.
     */
    public static class MeetingActions implements ActionsSource {
        Meeting meeting;

        public MeetingActions(Meeting meeting) {
            this.meeting = meeting;
        }

        @Override
        public String getTitle() {
            return meeting.name();
        }

        /**
         * Returns the meeting's version value; isCalendarExportable treats -1 as not exportable.
         */
        @Override
        public long getSerial() {
            return meeting.getVersion();
        }

        @Override
        public boolean isCalendarExportable() {
            return getSerial() != -1;
        }

        @Override
        public long getCalendarEventId() {
            return meeting.getCalendarEventId();
        }

        @Override
        public int getCalendarId() {
            return meeting.getCalendarId();
        }

        /**
         * Stores both calendar ids on the meeting and saves at once, so the row holds them even if
         * nothing else changed.
         */
        @Override
        public void setCalendarEvent(int newCalendarId, long newEventId) {
            meeting.calendarId = newCalendarId;
            meeting.calendarEventId = newEventId;
            meeting.save();
        }

        @Override
        public boolean isPast() {
            // Compares the start time with DateUtil.now(); a missing start time counts as not
            // past.
            Date end = meeting.getStartTime();
            if (end != null) {
                if (end.before(DateUtil.now())) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean isInCalendar() {
            // Only positive ids are checked against the calendar, so the -1 and 0 defaults count
            // as absent without a lookup.
            long currentEventId = getCalendarEventId();
            return currentEventId > 0 && AgendaUtil.eventExists(currentEventId);
        }

        @Override
        public void beginCalendarUpdate() {

        }

        @Override
        public void beginReminderUpdate() {

        }

        @Override
        public String getReminderDialogMessage() {
            return Controller.getContext().getString(StringRes.reminder_title);
        }

        @Override
        public int getReminderMinutes() {
            return meeting.getReminder();
        }

        @Override
        public boolean setReminder(int tickPosition) {
            // Any current alarm is cancelled first and the stored reminder reset to 0, so a
            // tickPosition of 0 or less just clears the reminder and returns false.
            cancelReminder(true);
            if (tickPosition > 0) {
                Date startDate = meeting.getStartTime();

                if (startDate != null) {
                    // tickPosition is a number of minutes before the start. Example: a start of
                    // 10:00 with 15 gives 09:45. The 1000L keeps the multiplication in long
                    // arithmetic.
                    final long reminderTime = startDate.getTime() - (tickPosition * 60 * 1000L);

                    // A reminder time already past is neither saved nor scheduled, yet the method
                    // still returns true because a start date exists.
                    if (reminderTime > System.currentTimeMillis()) {
                        meeting.reminder = tickPosition;
                        meeting.save();

                        String text = getShareText();

                        addCalendarEvent(meeting.getVersion(), meeting.name, text, reminderTime);
                    }

                    return true;
                }
            }

            return false;
        }

        /**
         * Passes the meeting's version value as the alarm id, together with the name and share
         * text.
         */
        public void addCalendarEvent(long mutiversionId, String name, String shareText, long reminderTime) {
            AgendaUtil.scheduleAlarm(mutiversionId, name, shareText, reminderTime);
        }

        public String getShareText() {
            return Event.formatDateRangeDefault(meeting.getStartTime(), meeting.getEndTime(), null);
        }

        /**
         * With temporary true the stored reminder is also reset to 0 and saved. With false only
         * the alarm is cancelled and the stored minutes stay.
         */
        @Override
        public void cancelReminder(boolean temporary) {
            // clear the reminder
            if (hasReminder()) {
                // Uses the same version, name and share text that setReminder passes to
                // addCalendarEvent.
                EventFavorites.cancelAlarm(meeting.getVersion(), meeting.name, getShareText());
                if (temporary) {
                    meeting.reminder = 0;
                    meeting.save();
                }
            }
        }

        @Override
        public boolean hasReminder() {
            // Reads through getReminder, which loads the meeting first; both -1 and 0 mean no
            // reminder.
            return meeting.getReminder() > 0;
        }

        @Override
        public Date getStartDate() {
            return meeting.getStartTime();
        }

        @Override
        public Date getEndDate() {
            return meeting.getEndTime();
        }

        @Override
        public String getLocation() {
            return meeting.getLocation();
        }

        @Override
        public String getDescription() {
            return meeting.getDescription3();
        }

        @Override
        public String getCategoryTitle() {
            return Controller.getContext().getString(StringRes.share_title);
        }

        @Override
        public String getCalendarDialogMessage() {
            return Controller.getContext().getString(StringRes.add_title);
        }

        @Override
        public String getApplyAllLabel() {
            return Controller.getContext().getString(StringRes.edit_title);
        }

        @Override
        public String getCalendarDialogTitle() {
            return Controller.getContext().getString(StringRes.calendar_title);
        }

        @Override
        public String getReminderLabel() {
            return Controller.getContext().getString(StringRes.remind_title);
        }

        @Override
        public String getRemoveDialogMessage() {
            return Controller.getContext().getString(StringRes.remove_title);
        }

        @Override
        public String getApplyOnceLabel() {
            return Controller.getContext().getString(StringRes.open_title);
        }
    }

    /**
     * Reuses the type code, so details are shown with display type "m".
     */
    @Override
    public String getDetailsDisplayType() {
        return this.getTypeCode();
    }

}
