/*
 * Represents one row of the event table as a content item and builds the SQL, formatting and
 * action objects that schedule and detail screens use for it. Instance getters call ensureLoaded
 * first, and loadFields fills the fields once through a single hydrator query that every instance
 * shares. Static query builders all select the same cached projection, joined with venue, optional
 * category colour and optional Allowed visibility rows. The cache is built from AppConfig flags
 * and the current schema, so clearProjectionCache must run when either changes. Date helpers
 * render start–stop ranges in app and device zones, and EventItemAdapter connects an event to
 * EventFavorites for reminders and calendar export.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import actions.ActionsSource;
import app.analytics.AnalyticsTracker;
import bus.EventBus;
import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.EventFavorites;
import app.data2.TimedItem;
import app.events2.FavoriteChangeEvent;
import app.res.StringRes;
import app.social.types.FavoriteState;
import app.social.types.VisibilityState;
import app.util.AgendaUtil;
import app.util.DateUtil;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDb;
import app.util.UniqueStringList;

import com.selbero.azimov.Controller;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.SQLException;

public class Event extends ContentItem implements Serializable {
    /**
     * Filled by the detail hydrator from the is_tba column, or from the default '0' when the
     * schema lacks it, and read through isTbaValue.
     */
    private boolean isTba;
    /**
     * Built lazily by getCategorySerials and then kept for the life of this object; null means not
     * fetched yet.
     */
    private List<String> categorySerials;
    /**
     * Holds the group_event column, not a category group. buildSingleEventQuery uses it to pull
     * sibling events that share the same group.
     */
    private String groupName;
    /**
     * Parsed from registration_requirement with a fallback of 0 when the text is not a number, and
     * returned by getExtraCount.
     */
    private int registrationRequirement;
    private boolean showWhatson;
    /**
     * Starts as "e" but is overwritten by the hydrator with details_display_type (default "e");
     * getDetailsDisplayType returns it.
     */
    private String tableAlias = "e";

    /**
     * Base column list shared by every list query. Column order defines cursor indices, so callers
     * should look positions up by name (as findCurrentEventPosition does) rather than hard-code
     * them. The "_id" alias on event.serial gives cursor adapters their id column.
     */
    protected static final UniqueStringList baseColumns = new UniqueStringList("event.serial _id", "event.name", "event.time_start", "event.time_stop",
            "event.show_whatson", "event.picture_url", "event.subtitle", "event.time_display",
            "event.access_restriction", "event.access_effect", "event.registration_requirement",
            "event.original_serial", "event.display_style", "event.name_index",
            "venue.serial", "venue.address_street", "venue.name", "venue.gps_lat", "venue.gps_long",
            "venue.picture_url",
            "main_parent.name");

    /**
     * Lazily built by getProjection and shared across all instances; null forces a rebuild on the
     * next call.
     */
    private static UniqueStringList projectionCache;
    /**
     * Built once by initLoadQuery and then reused by every Event's loadFields.
     */
    private static DataObject.ObjectHydrator detailQuery;

    /**
     * Filled only by the hydrator; null when the row has no parsable start time.
     */
    Date startTime;
    Date stopTime;
    int eventTypeId;
    int venueId;
    int topFilterRef;

    /**
     * Only records the serial and table name. Row data is read later, on the first getter that
     * calls ensureLoaded.
     */
    public Event(long serial) {
        super(serial, "event");
    }

    /**
     * Call after config flags or schema columns change so the next getProjection rebuilds the
     * optional columns.
     */
    public static void clearProjectionCache() {
        projectionCache = null;
    }

    /**
     * Builds a relative label such as "Tonight 8:00 PM EST" for the start_time_and_date_display
     * token. It compares day-of-month and hour-of-day of now against the event start, both in the
     * app zone. The value from DateUtil.getWeekStart() serves as the hour cut-off that decides
     * whether early-morning hours belong to the previous night.
     */
    private String buildStartTimeDisplay() {
        // get our cut-off hour
        int cof = DateUtil.getWeekStart();
        // get our current time
        Calendar cal = Calendar.getInstance(DateUtil.getAppTimeZone());
        int qh = cal.get(Calendar.HOUR_OF_DAY);
        int qd = cal.get(Calendar.DATE);
        // get the start time of the event
        cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The calendar receives the instant first and the zone second, so the hour and date fields
        // read below are recomputed in the app zone, not in UTC.
        cal.setTime(startTime);
        cal.setTimeZone(DateUtil.getAppTimeZone());
        int eh = cal.get(Calendar.HOUR_OF_DAY);
        int ed = cal.get(Calendar.DATE);
        // get tomorrow
        Calendar tcal = Calendar.getInstance(DateUtil.getAppTimeZone());
        tcal.add(Calendar.DATE, 1);
        int td = tcal.get(Calendar.DATE);
        // get yesterday
        Calendar ydal = Calendar.getInstance(DateUtil.getAppTimeZone());
        ydal.add(Calendar.DATE, -1);
        int yd = ydal.get(Calendar.DATE);

        // Stays empty only when a label resource is chosen, and is replaced by that resource's
        // text below.
        String dayText = "";
        int resId = -1;
        SimpleDateFormat dayFormat = new SimpleDateFormat("MMMdd", Locale.getDefault());
        dayFormat.setTimeZone(DateUtil.getAppTimeZone());

        // Worked case with a cut-off of 4: now 10:00, event 20:00 the same day. The hours differ,
        // 20 is not below 4, 20 > 17, so the label is tonight. With the event at 15:00 instead,
        // the label is today.
        if (qd == ed) {
            // date now = date event
            if (eh == qh) {
                // hour now = hour start
                resId = StringRes.thisHourLabel;
            } else if (eh < cof && qh > cof) {
                resId = StringRes.lastNightLabel;
            } else if (eh > 17) {
                resId = StringRes.tonightLabel;
            } else if (qh < cof) {
                resId = StringRes.laterTodayLabel;
            } else {
                resId = StringRes.todayLabel;
            }
        } else if (ed == td) {
            // date tomorrow = date event
            if (eh < cof && qh >= cof) {
                resId = StringRes.tonightLabel;
            } else if (eh > 17) {
                resId = StringRes.tomorrowNightLabel;
            } else {
                resId = StringRes.tomorrowLabel;
            }
        } else if (ed == yd) {
            // date yesterday = date event
            if (eh > cof && qh < cof) {
                resId = StringRes.earlierTonightLabel;
            } else if (eh >= cof) {
                resId = StringRes.yesterdayLabel;
            } else {
                // Any other date falls back to a month-and-day form such as "Mar05", formatted in
                // the app zone.
                dayText = dayFormat.format(cal.getTime());
            }
        } else {
            dayText = dayFormat.format(cal.getTime());
        }

        if (resId != -1) {
            dayText = Controller.getLocalizedContext().getString(resId);
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a z", Locale.getDefault());
        timeFormat.setTimeZone(DateUtil.getAppTimeZone());

        // The result is always the day part, a space, and the start time with zone abbreviation,
        // even when the day part came from a string resource.
        return dayText + " " + timeFormat.format(cal.getTime());
    }

    /**
     * Reads every display flag and zone from AppConfig and DateUtil so callers supply only the
     * dates and formats.
     */
    public static String formatDateRange(Date start, Date stop, SimpleDateFormat startFormat, SimpleDateFormat stopFormat, String tbaString) {
        return Event.formatDateRangeDetailed(start, stop, startFormat, stopFormat, tbaString,
                AppConfig.isStartStopTimeDisplay(),
                AppConfig.isShowDeviceTime(),
                AppConfig.isAlwaysHideTimezone(),
                AppConfig.isHideZeroMinutes(),
                DateUtil.getAppTimeZone(),
                DateUtil.getDefaultTimeZone(),
                DateUtil.getZoneAbbreviation(),
                DateUtil.getAppZoneAbbreviation());
    }

    /**
     * The Boolean flags are unboxed, so none may be null. A non-empty tbaString overrides
     * everything, and a null start gives the localized no-date label. Otherwise the range uses the
     * given formats in the app zone. When the app and device zones render the start differently,
     * it either switches entirely to device time with a day-offset prefix or appends the app zone
     * abbreviation.
     */
    public static String formatDateRangeDetailed(Date start, Date stop, SimpleDateFormat startFormat, SimpleDateFormat stopFormat, String tbaString,
                                                 Boolean buildStartStop, Boolean showDeviceTime, Boolean forceTimeZone, Boolean hideZeroMinutes,
                                                 TimeZone appTimeZone, TimeZone defaultTimeZone, String defaultZone, String appZone) {

        if (!TextUtils.isEmpty(tbaString)) {
            return tbaString;
        }

        String result;
        if (start != null) {
            // With start/stop display turned off, the stop time is dropped here, so neither the
            // range nor the device-time branch below shows an end.
            if (!buildStartStop) {
                stop = null;
            }

            result = startFormat.format(start);
            if (stop != null) {
                result += " – " + stopFormat.format(stop);
            }
            // Both zones are rendered with the same date-time format, so a string mismatch is the
            // test for a visible offset between app time and device time.
            String appZonedTime = DateUtil.createDateTimeFormat(appTimeZone).format(start);
            String defaultZonedTime = DateUtil.createDateTimeFormat(defaultTimeZone).format(start);
            if (!defaultZonedTime.equals(appZonedTime)) {
                // Device time replaces the app-zone text rather than being appended. diffDayLabel
                // supplies a prefix for when the start falls on a different day in the device
                // zone.
                if (showDeviceTime) {
                    String nz2Date = DateUtil.createTimeFormat(defaultTimeZone).format(start);
                    String nz2Ds = DateUtil.diffDayLabel(start, appTimeZone, defaultTimeZone);
                    if (stop != null) {
                        nz2Date = nz2Ds + nz2Date + " " + "–" + " " + DateUtil.createTimeFormat(defaultTimeZone).format(stop);
                    } else {
                        nz2Date = nz2Ds + nz2Date;
                    }
                    nz2Date += " " + defaultZone;
                    result = nz2Date;
                } else if (!forceTimeZone) {
                    result += " " + appZone;
                }
            }
            if (hideZeroMinutes) {
                // This removes every ":00" in the text, so "9:00 AM – 10:30 AM" becomes "9 AM –
                // 10:30 AM"; a time like "10:00" becomes "10".
                result = result.replaceAll(":00", "");
            }
        } else {
            result = Controller.getAppContext().getString(StringRes.noDateLabel);
        }
        return result;
    }

    /**
     * Parses UTC strings and formats them with the default app-zone formats. A null start string
     * ends in the no-date label unless tbaString is set.
     */
    public static String formatDateStrings(String startString, String stopString, String tbaString) {
        Date start = null;
        if (startString != null) {
            start = DateUtil.parseUtc(startString);
        }
        Date stop = null;
        if (stopString != null) {
            stop = DateUtil.parseUtc(stopString);
        }

        return Event.formatDateRangeDefault(start, stop, tbaString);
    }

    public static String formatDateRangeDefault(Date start, Date stop, String tbaString) {
        return formatDateRange(start, stop, DateUtil.createDateTimeFormat(DateUtil.getAppTimeZone()), DateUtil.createTimeFormat(DateUtil.getAppTimeZone()), tbaString);
    }

    /**
     * Narrows queryEvents to the given serials and, when eventTypes is non-empty, to those
     * details_display_type values. An empty eventTypes array adds no type filter.
     */
    public static SqlCursorLoader selectByIdsAndTypes(Context context, List<Long> ids, String[] eventTypes) {
        String selection = " AND event.serial IN (" + TextUtils.join(",", ids) + ")";
        if (eventTypes.length > 0) {
            selection += " AND event.details_display_type IN ('" + TextUtils.join("','", eventTypes) + "')";
        }

        return queryEvents(context, selection);
    }

    /**
     * Same as selectByIdsAndTypes, except the serials come from the SQL subquery text, which must
     * select a single column.
     */
    public static SqlCursorLoader selectByIdSqlAndTypes(Context context, String sql, String[] eventTypes) {
        String selection = " AND event.serial IN (" + sql + ")";
        if (eventTypes.length > 0) {
            selection += " AND event.details_display_type IN ('" + TextUtils.join("','", eventTypes) + "')";
        }

        return queryEvents(context, selection);
    }

    public static SqlCursorLoader selectByIds(Context context, List<Long> items) {
        return queryEvents(context, " AND event.serial IN (" + TextUtils.join(",", items) + ")");
    }

    /**
     * The selection text is appended after "WHERE 1", so it must begin with " AND". GROUP BY
     * event.serial collapses the extra rows that category links produce, and it feeds the
     * GROUP_CONCAT colour column that getProjection adds.
     */
    public static SqlCursorLoader queryEvents(Context context, String selection) {
        SqlQuery sql = new SqlQuery();

        // The Allowed table is optional. Its column and join are added only when it exists, so the
        // projection and the filter stay consistent.
        boolean hasAllowed = SqliteDb.tableExistsCached(DatabaseHelper.getDatabase(), "Allowed");
        String allowedColumn = hasAllowed ? ", allowed" : "";

        sql.appendSql("SELECT " + getProjection().join() + allowedColumn + " FROM event");
        sql.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
        sql.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
        // Without the left-join option these are inner joins, so events with no category that has
        // a non-empty background colour drop out of the list.
        if (AppConfig.isEnableCategoryColorInSchedule()) {
            boolean leftJoin = AppConfig.isCategoryColorInScheduleAllowLeftJoin();
            if (leftJoin) {
                sql.appendSql(" LEFT");
            }
            sql.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            if (leftJoin) {
                sql.appendSql(" LEFT");
            }
            sql.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }
        if (hasAllowed) {
            sql.appendSql(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        sql.appendSql(" WHERE 1 ");
        if (!TextUtils.isEmpty(selection)) {
            sql.appendSql(selection);
        }

        if (hasAllowed) {
            // Rows without a matching Allowed entry have allowed NULL and are kept. Only rows
            // explicitly marked invisible are excluded.
            sql.appendSql(" AND (allowed != " + VisibilityState.invisible.getColumnValue() + " OR allowed IS NULL)");
        }

        sql.appendSql(" GROUP BY event.serial");
        // Events are listed chronologically and then by name; findCurrentEventPosition relies on
        // this start-time order.
        sql.appendSql(" ORDER BY event.time_start, event.name");

        return new SqlCursorLoader(context, sql);
    }

    /**
     * Creates a fresh Event, so every call runs the detail load for that serial.
     */
    public static long getEventTypeIdForEvent(long eventSerial) {
        Event event = new Event(eventSerial);
        return event.getEventTypeId();
    }

    public static String queryOriginalSerial(long serial) {
        // Returns null when no row matches.
        return DataObject.getStringOr("SELECT original_serial FROM event WHERE serial = '" + serial + "'", null);
    }

    /**
     * Picks the list row to scroll to: the first row when the first event is still ahead,
     * otherwise a running event that has more than half its length and under four hours left,
     * otherwise the first event starting from now on. Worked case: an event 09:00–11:00 at 09:30
     * has 1.5 h of 2 h left (0.75 > 0.5, 1.5 < 4), so its row is returned.
     */
    public static int findCurrentEventPosition(Cursor cursor) {
        // Indices come from the cached projection, so the cursor must come from one of the queries
        // that select getProjection().
        int timeStartPosition = Event.getProjection().indexOfName("event.time_start");
        int timeStopPosition = Event.getProjection().indexOfName("event.time_stop");
        if (cursor != null && cursor.getCount() > 0) {
            // Moving before the first row lets the loop start with moveToNext regardless of where
            // the cursor was left.
            cursor.moveToPosition(-1);
            long now = System.currentTimeMillis();
            while (cursor.moveToNext()) {
                Date utcTimeStart = DateUtil.parseUtc(cursor.getString(timeStartPosition));
                Date utcTimeStop = DateUtil.parseUtc(cursor.getString(timeStopPosition));
                // Rows with an unparsable start or stop are skipped and cannot be chosen.
                if (utcTimeStart == null || utcTimeStop == null) {
                    continue;
                }

                long start = utcTimeStart.getTime();
                long stop = utcTimeStop.getTime();
                if (cursor.getPosition() == 0 && now <= start) {
                    return 0;
                }

                if (start <= now && stop >= now) {
                    long dur = stop - start;
                    if (dur < 0) {
                        continue;
                    }
                    // A zero-length event that is happening right now is chosen at once, which
                    // also keeps the division below from running with a zero duration.
                    if (dur == 0) {
                        break;
                    }
                    // Held as a float so that remaining/dur and remaining/3600000 (hours) keep
                    // their fractions instead of truncating.
                    float remaining = (stop - now);
                    if ((remaining / dur > 0.5) && remaining / 3600000 < 4) {
                        break;
                    }
                }
                if (utcTimeStart.getTime() >= now) {
                    break;
                }
            }
            // When the loop runs off the end the cursor sits at getCount(), so the last row is
            // returned instead.
            if (cursor.getPosition() < cursor.getCount()) {
                return cursor.getPosition();
            } else {
                return cursor.getCount() - 1;
            }
        }

        return 0;
    }

    /**
     * The first call after a cache clear decides the extra columns: video link, grouped category
     * colours and optional image and TBA columns that exist in the schema. Later calls return the
     * same instance, so changes to config or schema show up only after clearProjectionCache.
     */
    public static UniqueStringList getProjection() {
        if (projectionCache == null) {
            UniqueStringList projection = new UniqueStringList(baseColumns.toArray());
            if (AppConfig.isQuickPlayScheduleListIconEnabled()) {
                projection.add("(" + DataObject.dataExtensionQuery("videos", "event.serial", "event") + ") AS video_link");
            }
            if (AppConfig.isEnableCategoryColorInSchedule()) {
                // Each event can link to several coloured categories. GROUP_CONCAT folds them into
                // one comma-separated value per event row under the GROUP BY.
                projection.add("GROUP_CONCAT(main_event_category.background_color, ',') main_event_category__background_color");
            }
            if (SqliteDb.fieldExistsDefault("event", "event.top_right_image_url")) {
                projection.add("event.top_right_image_url");
            }
            if (SqliteDb.fieldExistsDefault("event", "event.left_image_url")) {
                projection.add("event.left_image_url");
            }
            if (SqliteDb.fieldExistsDefault("event", "event.is_tba")) {
                projection.add("event.is_tba");
            }

            projectionCache = projection;
        }

        return projectionCache;
    }

    /**
     * Builds a new list on every call, adding the entity name that buildEventTypesQuery joins and
     * sorts on.
     */
    public static UniqueStringList getEventTypeProjection() {
        UniqueStringList projection = new UniqueStringList(EventType.eventProjection().toArray());
        projection.add("entity.name entity_name");

        return projection;
    }

    public static long getSerialByName(String name) {
        return DataObject.findSerial("event", name);
    }

    /**
     * Uses the same time-only format for both ends, so no date part appears.
     */
    public static String formatDateRangeLocal(Date start, Date stop, String tbaString) {
        SimpleDateFormat sdf = DateUtil.createTimeFormat(DateUtil.getAppTimeZone());
        return Event.formatDateRange(start, stop, sdf, sdf, tbaString);
    }

    /**
     * Returns distinct group names ordered by category sort order; events with no group are
     * reported under the search header text bound as the parameter. The result is null when there
     * are no rows or the query fails.
     */
    public static String[] getGroupNames(Context context) {
        String[] result = null;
        try {
            String sql =
                    "SELECT IFNULL(eecl.group_name, ?) FROM event e "
                            + "LEFT JOIN event_event_category_links eecl ON eecl.event = e.serial "
                            + "LEFT JOIN event_category ec ON ec.serial = eecl.event_category "
                            + "GROUP BY eecl.group_name "
                            + "ORDER BY ec.sort_order, eecl.group_name";

            Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[] { SemanticsStrings.searchEventHeaderM() });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    result = new String[cursor.getCount()];
                    int i = 0;
                    while (cursor.moveToNext()) {
                        result[i] = cursor.getString(0);
                        i++;
                    }
                }

                cursor.close();
            }
        } catch (Throwable t) {
            LogUtil.logWarningOrError("Event", ".groupNames()", t);
        }

        return result;
    }

    /**
     * The SQL must take one parameter and return a count in its first column. The result is true
     * only when that count is above zero; errors are logged and give false.
     */
    public static boolean hasRowsForId(String sql, long pk) {
        boolean result = false;
        try {
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{Long.toString(pk)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        int cnt = cursor.getInt(0);
                        if (cnt > 0) {
                            result = true;
                        }
                    }
                }

                cursor.close();
            }
        } catch (Throwable t) {
            LogUtil.logWarningOrError("Event", "hasSpeakers", t);
        }

        return result;
    }

    /**
     * Wraps each non-empty entry in single quotes and joins them with ", ", so {"a","","b"}
     * becomes "'a', 'b'". Null or all-empty input gives an empty string.
     */
    private static String quoteAndJoin(String[] sources) {
        StringBuilder sb = new StringBuilder();
        if (sources != null) {
            for (String source : sources) {
                if (source != null && source.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append("'");
                    sb.append(source);
                    sb.append("'");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Builds the shared detail query once. Column positions 0–14 are read by index in fill, so the
     * SELECT list and the reads must change together.
     */
    private void initLoadQuery() {
        if (detailQuery != null) {
            return;
        }

        // The picture column falls back to the event type's picture when the event's own URL is
        // empty.
        String query = "SELECT e.name, e.time_start, e.time_stop, e.event_type, e.venue, " +
                "COALESCE( " +
                "CASE e.picture_url " +
                "WHEN '' THEN null " +
                "ELSE e.picture_url " +
                "END, " +
                "et.picture_url " +
                "), " +
                "e.top_filter_ref, e.show_whatson," +
                SqliteDb.fieldOrAlias("event", "favoritable", "1", "e.favoritable") + ", " +
                "e.registration_requirement," +
                SqliteDb.fieldOrAlias("event", "is_tba", "0", "is_tba") + ", " +
                "e.group_event, " +
                "e.picture_big_url, " +
                "e.original_serial, " +
                "e.details_display_type " +
                "FROM event AS e " +
                "LEFT JOIN event_type AS et ON e.event_type = et.serial " +
                "WHERE e.serial = ?1";

        detailQuery = new DataObject.ObjectHydrator(query) {
            @Override
            protected void fill(DataObject entry, Cursor cursor)
                    throws SQLException {
                Event event = (Event) entry;

                event.name = SqliteDb.getStringOrDefault(cursor, 0, null);
                event.startTime = SqliteDb.getDate(cursor, 1);
                event.stopTime = SqliteDb.getDate(cursor, 2);
                event.eventTypeId = cursor.getInt(3);
                event.venueId = cursor.getInt(4);
                event.pictureUrl = SqliteDb.getStringOrDefault(cursor, 5, null);
                event.topFilterRef = cursor.getInt(6);
                event.showWhatson = cursor.getInt(7) == 1;
                // Column 8 is favoritable. Only the text "0" marks the item inactive; any other
                // value, including the default 1, keeps it active.
                event.active = !TextUtils.equals(cursor.getString(8), "0");
                event.registrationRequirement = MathUtil.parseInt(cursor.getString(9), 0);
                event.isTba = cursor.getInt(10) == 1;
                // Columns 11–14 are group_event, picture_big_url, original_serial and
                // details_display_type, assigned to groupName, description, originalSerial and
                // tableAlias.
                event.groupName = cursor.getString(11);
                event.description = cursor.getString(12);
                event.originalSerial = cursor.getString(13);
                event.tableAlias = SqliteDb.getStringOrDefault(cursor, 14, "e");
            }
        };
    }

    /**
     * Swaps the " – " that formatDateRangeDetailed inserts for the localized range separator.
     */
    public static String replaceRangeSeparator(String input) {
        return input.replace(" – ", Controller.getAppContext().getString(StringRes.rangeSeparator));
    }

    /**
     * Selects this event by the value of getVersion(). When a group name is loaded, it adds an OR
     * clause for events whose group_event matches, each with the Allowed check when that table
     * exists. Arguments are added in the same order as the placeholders.
     */
    private SqlQuery buildSingleEventQuery(Context context) {
        SqlQuery sql = new SqlQuery();

        boolean hasAllowed = SqliteDb.tableExistsCached(DatabaseHelper.getDatabase(), "Allowed");
        String allowedColumn = hasAllowed ? ", allowed" : "";

        sql.appendSql("SELECT DISTINCT " + getProjection().join() + allowedColumn + " FROM event");
        if (hasAllowed) {
            sql.appendSql(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }
        sql.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
        sql.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
        if (AppConfig.isEnableCategoryColorInSchedule()) {
            if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
                sql.appendSql(" LEFT");
            }
            sql.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
                sql.appendSql(" LEFT");
            }
            sql.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }
        sql.appendSql(" WHERE event.serial = ?");

        if (hasAllowed) {
            sql.appendSql(" AND (allowed != " + VisibilityState.invisible.getColumnValue() + " OR allowed IS NULL)");
        }

        // Bound to the first ? in "WHERE event.serial = ?", so it must be added before the
        // optional group argument.
        sql.addArg(Long.toString(this.getVersion()));

        String groupName = getGroupNameValue();
        if (!TextUtils.isEmpty(groupName)) {
            sql.appendSql(" OR event.group_event = ?" + (hasAllowed ? " AND (allowed != " + VisibilityState.invisible.getColumnValue() + " OR allowed IS NULL)" : ""));
            sql.addArg(groupName);
        }

        sql.appendSql(" GROUP BY event.serial");

        sql.appendSql(" ORDER BY event.time_start");
        return sql;
    }

    private boolean isOnOrAfter(Date date, Date other) {
        return date.after(other) || date.equals(other);
    }

    private boolean isOnOrBefore(Date date, Date other) {
        return date.before(other) || date.equals(other);
    }

    /**
     * Both intervals are closed. It reports overlap when the other event starts inside this one,
     * or starts no later than this one and ends at or after this start. Worked case: this
     * 10:00–11:00, other 09:00–10:00 meets the second test because 10:00 is on or after 10:00. Any
     * missing time gives false.
     */
    public boolean overlapsWith(Event other) {
        if (other.startTime == null || other.stopTime == null || startTime == null || stopTime == null) {
            return false;
        }

        boolean result = false;
        if ((isOnOrAfter(other.startTime, this.startTime) && isOnOrBefore(other.startTime, this.stopTime))) {
            result = true;
        }
        if ((isOnOrBefore(other.startTime, this.startTime) && isOnOrAfter(other.stopTime, this.startTime))) {
            result = true;
        }

        return result;
    }

    public SqlCursorLoader getEventTypes(Context context) {
        return getEventTypesCursor(context, false);
    }

    public SqlCursorLoader getEventTypesCursor(Context context, boolean applyFilters) {
        return new SqlCursorLoader(context, buildEventTypesQuery(applyFilters));
    }

    /**
     * applyFilters narrows the types with a single config list. Object types from
     * feedbackEventTypeLinkObjTypes win, and the entity-name list is used only when that one is
     * empty. The one parameter is the value from getVersion().
     */
    public SqlQuery buildEventTypesQuery(boolean applyFilters) {

        SqlQuery sql = new SqlQuery();

        sql.appendSql(
                "SELECT DISTINCT " + getEventTypeProjection().join() + " FROM event_type" +
                        " JOIN event_event_type_links ON event_type.serial=event_event_type_links.event_type" +
                        " LEFT JOIN entity ON event_event_type_links.entity_ref=entity.serial AND event_event_type_links.event_type=event_type.serial" +
                        " LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type" +
                        " LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category" +
                        " WHERE event_event_type_links.event = ? "
        );

        if (applyFilters) {
            String[] eventTypeLinkObjTypes = null;

            String strEventTypeLinkObjTypes = AppConfig.feedbackEventTypeLinkObjTypes();
            if (!TextUtils.isEmpty(strEventTypeLinkObjTypes)) {
                // Values are split on "," with no trimming, so spaces around commas become part of
                // the quoted values.
                eventTypeLinkObjTypes = strEventTypeLinkObjTypes.split(",");
            }

            if (eventTypeLinkObjTypes != null && eventTypeLinkObjTypes.length != 0) {
                sql.appendSql(" AND event_type.details_display_type IN (" + quoteAndJoin(eventTypeLinkObjTypes) + ") ");
            } else {
                String[] eventTypeLinkEntities = null;
                String str = AppConfig.feedbackEventTypeLinkEntities();
                if (!TextUtils.isEmpty(str)) {
                    eventTypeLinkEntities = str.split(",");
                }
                if (eventTypeLinkEntities != null && eventTypeLinkEntities.length != 0) {
                    sql.appendSql(" AND entity.name IN (" + quoteAndJoin(eventTypeLinkEntities) + ") ");
                }
            }
        }

        sql.appendSql(" GROUP BY event_type.serial");

        sql.appendSql(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, entity.sort_order" +
                ", entity_name, event_type.sort_order, event_type.name_last COLLATE NOCASE, event_type.name COLLATE NOCASE");

        sql.addArg(Long.toString(this.getVersion()));

        return sql;
    }

    /**
     * Uses the event_type column from the loaded row. When that is 0, it reads the first
     * link-table entry and caches it in the field.
     */
    public int getEventTypeId() {
        ensureLoaded();
        if (eventTypeId == 0) {
            eventTypeId = DataObject.getIntOr("SELECT event_type FROM event_event_type_links WHERE event=" + getVersion(), 0);
        }
        return eventTypeId;
    }

    /**
     * Loads once and caches non-empty category serials. If queryCategoryCursor returns null, the
     * loop throws into the catch, which logs and leaves an empty list cached.
     */
    public List<String> getCategorySerials() {
        if (categorySerials == null) {
            Cursor cursor = queryCategoryCursor();
            this.categorySerials = new ArrayList<String>();
            try {
                while (cursor.moveToNext()) {
                    String cat_serial = cursor.getString(0);
                    if (!TextUtils.isEmpty(cat_serial)) {
                        categorySerials.add(cat_serial);
                    }
                }
            } catch (Exception ex) {
                LogUtil.logDebugOrError("Event", "Exception in getCategoriesSerials()", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return categorySerials;
    }

    /**
     * Returns the first linked category with a non-null background colour. The result is null when
     * the schema has no colour column, nothing matches or the query fails.
     */
    public EventCategory getCategoryWithColor() {
        if (!SqliteDb.fieldExistsDefault("event_category","event_category.background_color")) {
            return null;
        }
        try {
            String sql = "SELECT event_category.serial FROM event_category JOIN event_event_category_links ON event_category = event_category.serial" +
                    " WHERE event = ?1 AND event_category.background_color IS NOT NULL LIMIT 1";
            Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{String.valueOf(this.getVersion())});
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int cat_serial = cursor.getInt(0);
                    EventCategory category = new EventCategory(cat_serial);
                    return category;
                }
            } finally {
                cursor.close();
            }
        } catch (Throwable t) {
            LogUtil.logWarningOrError("Event", "getCategoryWithColor()", t);
        }
        return null;
    }

    @Override
    public int getExtraCount() {
        ensureLoaded();
        return this.registrationRequirement;
    }

    public String getFormattedDates() {
        return Event.formatDateRangeDefault(getStartDate(), getStopDate(), null);
    }

    /**
     * A non-empty time_display text from the row takes precedence over the computed date range.
     */
    public String getDisplayTime() {
        String timeDisplayField = getTimeDisplay();
        return TextUtils.isEmpty(timeDisplayField) ? getFormattedDates() : timeDisplayField;
    }

    @Override
    public boolean isFavorite() {
        return EventFavorites.isFavorite(serial);
    }

    /**
     * Returns -1 when the row has no start time.
     */
    public long getStartTimeMillis() {
        ensureLoaded();
        if (this.startTime == null) {
            return -1;
        }

        return startTime.getTime();
    }

    /**
     * Checks the schema on every call, and gives an empty string when the time_display column is
     * missing.
     */
    public String getTimeDisplay() {
        boolean hasTimeDisplay = SqliteDb.fieldExists(DatabaseHelper.getDatabase(), "event", "time_display");
        return hasTimeDisplay ? getFieldValueOr("time_display", "") : "";
    }

    @Override
    public int getLayoutResource(Context context, int selectedLayout) {
        return EventFavorites.scheduleReminder(this, selectedLayout);
    }

    @Override
    public String getType() {
        return "event";
    }

    @Override
    public String getExtraInfo() {
        return "/event";
    }

    @Override
    public String getTableName() {
        return "event";
    }

    @Override
    public void scheduleLoad() {
        if (!AppConfig.isForceDetailEventView()) {
            long eventTypeSerial = getEventTypeIdForEvent(serial);
            boolean singleEventMode = ContentItem.hasSpeakers(serial, eventTypeSerial);
            if (!singleEventMode) {
                EventType eventType = new EventType(eventTypeSerial);
                eventType.scheduleLoad();
                return;
            }
        }

        super.scheduleLoad();
    }

    public String getGroupNameValue() {
        ensureLoaded();
        return groupName;
    }

    @Override
    public String getOriginalSerial() {
        ensureLoaded();
        return originalSerial;
    }

    @Override
    public String getTypeCode() {
        return "e";
    }

    @Override
    protected String parseMatch(Context context, String fieldValue, Map<String, String> binding, String matchedString, String regExItem, boolean escape) {
        String newFieldValue;
        if (regExItem.equals("start_time_and_date_display")) {
            String displayTime = this.buildStartTimeDisplay();
            newFieldValue = fieldValue.replace(matchedString, displayTime);
        } else {
            return super.parseMatch(context, fieldValue, binding, matchedString, regExItem, escape);
        }

        return newFieldValue;
    }

    public boolean isPast() {
        ensureLoaded();
        return this.startTime != null && this.startTime.before(DateUtil.now());
    }

    @Override
    protected String parseRelatedMatch(String fieldValue, Map<String, String> binding, String matchedString, String regExItem, String tableName, String regExItemTrimmed, boolean escape) {
        String newValueString;
        if (tableName.equals("venue")) {
            long venueSerial = this.getVenueIdValue();
            Venue venue = new Venue(venueSerial);
            String val = venue.getFieldValue(regExItemTrimmed);
            if (escape) {
                try {
                    val = URLEncoder.encode(val, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    LogUtil.logWarningOrError("Event", "parseMatch", ex);
                }
            }
            newValueString = fieldValue.replace(matchedString, val);
        } else {
            return super.parseRelatedMatch(fieldValue, binding, matchedString, regExItem, tableName, regExItemTrimmed, escape);
        }

        return newValueString;
    }

    @Override
    public String getDescription() {
        if (TextUtils.isEmpty(this.description)) {
            this.description = getTextOr("SELECT et.picture_big_url " +
                    " FROM event AS e " +
                    "LEFT JOIN event_type AS et ON e.event_type = et.serial " +
                    "WHERE e.serial = " + getVersion(), null);
        }
        return this.description;
    }

    public boolean isTbaValue() {
        ensureLoaded();
        return isTba;
    }

    public boolean hasWhatson() {
        ensureLoaded();
        return showWhatson;
    }

    @Override
    public void onStart(Context context) {
        TimedItem timedItem = new TimedItem<Event>(new Date(), this, 0);
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.track(timedItem, 0, null);
    }

    public String getRelatedEvents() {
        return getFieldValue("related_events");
    }

    @Override
    public void onStop(Context context) {
        TimedItem timedItem = new TimedItem<Event>(new Date(), this, 1);
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.track(timedItem, 0, null);
    }

    public SqlCursorLoader buildSingleEventCursor(Context context) {
        return new SqlCursorLoader(context, buildSingleEventQuery(context));
    }

    public SqlCursorLoader getSponsors(Context context) {
        String rawQuery = "SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url " +
                " FROM sponsor_event_links as link JOIN sponsor ON link.sponsor = sponsor.serial " +
                " WHERE link.event = ?1";

        String[] args = {String.valueOf(this.getVersion())};

        return new SqlCursorLoader(context, DatabaseHelper.getDatabase().getDatabase(), rawQuery, args);
    }

    @Override
    public String name() {
        ensureLoaded();
        if (name == null) {
            EventType type = new EventType(getEventTypeId());
            name = type.name();
        }

        return name;
    }

    /**
     * Lists events linked as children of this one through event_event_links, with the same
     * projection and visibility rules as queryEvents, ordered by start time and then sort_order.
     */
    public SqlCursorLoader getChildEvents(Context context) {
        SqlQuery sql = new SqlQuery();

        boolean hasAllowed = SqliteDb.tableExistsCached(DatabaseHelper.getDatabase(), "Allowed");
        String allowedColumn = hasAllowed ? ", allowed" : "";

        sql.appendSql("SELECT DISTINCT " + getProjection().join() + allowedColumn + " FROM event");
        sql.appendSql(" JOIN event_event_links ON event_event_links.event_child = event.serial");
        if (AppConfig.isEnableCategoryColorInSchedule()) {
            if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
                sql.appendSql(" LEFT");
            }
            sql.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
                sql.appendSql(" LEFT");
            }
            sql.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }
        sql.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
        sql.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
        if (hasAllowed) {
            sql.appendSql(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }
        sql.appendSql(" WHERE event_event_links.event_parent = ?");
        sql.addArg(Long.toString(this.getVersion()));

        if (hasAllowed) {
            sql.appendSql(" AND (allowed != " + VisibilityState.invisible.getColumnValue() + " OR allowed IS NULL)");
        }

        sql.appendSql(" GROUP BY event.serial");

        sql.appendSql(" ORDER BY event.time_start , event.sort_order");

        return new SqlCursorLoader(context, sql);
    }

    @Override
    protected void loadFields() {
        initLoadQuery();
        detailQuery.hydrate(this);
    }

    public Date getStartDate() {
        ensureLoaded();
        return this.startTime;
    }

    public Date getStopDate() {
        ensureLoaded();
        return this.stopTime;
    }

    /**
     * Returns -1 when either end is missing. The value can be negative when the stop comes before
     * the start.
     */
    public long getDurationMillis() {
        Date stop = getStopDate();
        Date start = getStartDate();
        if (stop == null || start == null) {
            return -1;
        }

        return stop.getTime() - start.getTime();
    }

    public int getTopFilterRefValue() {
        ensureLoaded();
        return topFilterRef;
    }

    @Override
    public ActionsSource getMetadata() {
        return new EventItemAdapter(this);
    }

    public long getVenueIdValue() {
        ensureLoaded();
        return venueId;
    }

    @Override
    public String getDetailsDisplayType() {
        ensureLoaded();

        return tableAlias;
    }

    /**
     * Returns null when the query fails, so callers must handle a null cursor.
     */
    public Cursor queryCategoryCursor() {
        try {
            String sql = "SELECT DISTINCT event_category as _id FROM event_event_category_links where event = ?1";
            String[] args = {String.valueOf(this.getVersion())};
            return DatabaseHelper.getDatabase().rawQuery(sql, args);
        } catch (Throwable t) {
            LogUtil.logWarningOrError("Event", "categories()", t);
            return null;
        }
    }

    public enum EventPhase {
        PAST,
        NOW,
        FUTURE
    }

    /**
     * Adapts one event to the ActionsSource interface used by reminder and calendar actions,
     * delegating storage to EventFavorites and dates to the event's loaded fields.
     */
    public static class EventItemAdapter implements ActionsSource {
        Event event;

        public EventItemAdapter(Event event) {
            this.event = event;
        }

        @Override
        public String getLocation() {
            Venue venue = new Venue(event.getVenueIdValue());
            return venue.hasSerial() ? venue.name() : "";
        }

        @Override
        public String getReminderDialogMessage() {
            return Controller.getAppContext().getString(StringRes.reminderPromptLabel);
        }

        @Override
        public long getCalendarEventId() {
            return EventFavorites.getCalendarEventId(this.event);
        }

        @Override
        public boolean setReminder(int reminderMinsBefore) {
            return EventFavorites.setReminder(event, reminderMinsBefore);
        }

        @Override
        public int getReminderMinutes() {
            return EventFavorites.getReminder(this.event.getVersion());
        }

        @Override
        public String getCalendarDialogMessage() {
            return Controller.getAppContext().getString(StringRes.calendarPromptLabel);
        }

        public void addToCalendar(long startTime, String notes, String locationInfo, long endTime) {

            AgendaUtil.scheduleAlarm(startTime, notes, locationInfo, endTime);
        }

        @Override
        public String getDescription() {
            return event.getShowMoreLabel();
        }

        @Override
        public boolean hasReminder() {
            // A reminder counts only when the stored minutes are positive; 0 means none.
            return getReminderMinutes() > 0;
        }

        /**
         * Requires both a positive stored calendar id and that the calendar entry still exists.
         */
        @Override
        public boolean isInCalendar() {
            long calendarEventId = getCalendarEventId();
            return calendarEventId > 0 && AgendaUtil.eventExists(calendarEventId);
        }

        /**
         * Events that have started or are marked TBA cannot be favorited.
         */
        public boolean isFavoriteAllowed() {
            return !event.isPast() && !event.isTbaValue();
        }

        @Override
        public String getApplyAllLabel() {
            return Controller.getAppContext().getString(StringRes.favoriteLabel);
        }

        @Override
        public Date getStartDate() {
            return this.event.getStartDate();
        }

        @Override
        public Date getEndDate() {
            return this.event.getStopDate();
        }

        @Override
        public int getCalendarId() {
            return EventFavorites.getCalendarId(this.event);
        }

        @Override
        public void cancelReminder(boolean isFavorite) {
            EventFavorites.cancelReminder(event, isFavorite);
        }

        @Override
        public boolean isPast() {
            return event.isPast();
        }

        @Override
        public long getSerial() {
            return this.event.getVersion();
        }

        @Override
        public String getReminderLabel() {
            return Controller.getAppContext().getString(StringRes.reminderLabel);
        }

        @Override
        public String getRemoveDialogMessage() {
            return Controller.getAppContext().getString(StringRes.removeCalendarLabel);
        }

        @Override
        public String getApplyOnceLabel() {
            return Controller.getAppContext().getString(StringRes.unfavoriteLabel);
        }

        @Override
        public String getCalendarDialogTitle() {
            return Controller.getAppContext().getString(StringRes.calendarLabel);
        }

        @Override
        public String getCategoryTitle() {
            return Controller.getAppContext().getString(StringRes.cancelReminderLabel);
        }

        /**
         * Acts only when getUri() returns 0. It then schedules through getLayoutResource, which
         * calls EventFavorites.scheduleReminder with layout 0, and posts a FAVORITED change on the
         * bus. The calendar and reminder update paths both pass through here.
         */
        private void toggleFavoriteInternal() {
            if (this.event.getUri() == 0) {
                this.event.getLayoutResource(Controller.getAppContext().getApplicationContext(), 0);
                FavoriteChangeEvent changeEvent = new FavoriteChangeEvent(FavoriteState.FAVORITED, this.event);
                EventBus.post(changeEvent);
            }
        }

        @Override
        public String getTitle() {
            return this.event.name();
        }

        @Override
        public void beginCalendarUpdate() {
            toggleFavoriteInternal();
        }

        @Override
        public void beginReminderUpdate() {
            toggleFavoriteInternal();
        }

        @Override
        public boolean isCalendarExportable() {
            // Export is offered only for events whose serial exists.
            return this.event.hasSerial();
        }

        @Override
        public void setCalendarEvent(int reminderMinsBefore, long startTime) {
            EventFavorites.setCalendarEvent(event, reminderMinsBefore, startTime);
        }
    }
}
