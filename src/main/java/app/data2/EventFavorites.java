/*
 * Manages favorite events per profile (event code) in the EventFavorites table. Each row holds a
 * favorite level, two sync flags, the reminder minutes with the alarm title and subtitle, and
 * calendar ids. A favorite change goes through scheduleReminder to AnalyticsTracker; saveFavorite
 * writes rows with a sync state that getUnsynchronised and markSynchronized then drive.
 * setReminder cancels the old alarm (rebuilt from the stored title and subtitle), stores the new
 * values and schedules through Event.EventItemAdapter. rescheduleAll restores future reminders and
 * clears past ones. Other queries combine favorite serials with the event database from
 * DatabaseHelper for conflicts, child-event filtering and feedback answers.
 */
package app.data2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.services.AlarmReceiver;

import app.analytics.AnalyticsTracker;
import bus.EventBus;
import app.config.AppConfig;
import app.util.LogUtil;
import app.util.NotificationHelper;
import app.util.DateUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import app.events2.FavoriteStates;

public class EventFavorites extends LiveBaseModel {

  private static String currentProfileId() {
    String profileId = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getEventCode();
    return TextUtils.isEmpty(profileId) ? "" : profileId;
  }

  public static SqlCursorLoader queryEvents(Context context, String selection, String[] args) {
    return Event.selectByIdSqlAndTypes(context, selection, args);
  }

  /**
   * Favorites here are any row with a non-zero active level; child events are removed from the
   * list in place when the config hides them.
   */
  public static SqlCursorLoader getEventsForDevice(Context context, String[] projection) {
    List<Long> favorites = getFavoriteSerials();
    if (!AppConfig.isFavoritesShowChildEvents()) {
      removeChildEvents(favorites);
    }

    return Event.selectByIdsAndTypes(context, favorites, projection);
  }

  /**
   * Returns 0 both for a missing row and for a reset row.
   */
  public static int getActiveState(long serial) {
    Cursor c = getDatabase3().query("EventFavorites", new String[]{"active"}, "serial = ? AND pid = ? AND active <> 0", new String[]{Long.toString(serial), currentProfileId()}, null, null, null);
    int i = 0;
    if (c.moveToFirst()) {
      i = c.getInt(0);
    }
    c.close();
    return i;
  }

  public static int getReminder(long serial) {
    // Limited to one row; 0 when the event has no row.
    Cursor cursor = getDatabase3().query("EventFavorites", new String[]{"reminder"}, "serial = ? AND pid = ?", new String[]{String.valueOf(serial), currentProfileId()}, null, null, null, "1");
    int reminder = 0;
    if (cursor != null) {
      while (cursor.moveToNext()) {
        reminder = cursor.getInt(0);
      }
      cursor.close();
    }
    return reminder;
  }

  public static Cursor getUnsynchronised() {
    return getDatabase3().query("EventFavorites", new String[]{"_id", "serial", "timestamp", "active"}, "pid = ? AND synchronised=0", new String[]{currentProfileId()}, null, null, null);
  }

  public static Cursor getUnsynchronisedExt() {
    return getDatabase3().query("EventFavorites", new String[]{"_id", "serial", "timestamp", "active"}, "pid = ? AND synchronised_ext=0", new String[]{currentProfileId()}, null, null, null);
  }

  /**
   * Runs on the event database, not getDatabase3: true when the event has a data extension whose
   * table matches its details_display_type and whose key belongs to a details_display with style
   * "feedback"; arguments are added in placeholder order, serial then "feedback".
   */
  public static boolean hasDetailsDisplay(long serial) {
    SqlQuery query = new SqlQuery("SELECT de.serial");
    query.appendSql(" FROM data_extensions de");
    query.appendSql(" JOIN event e ON e.serial=de.serial_ref");
    query.appendSql(" AND e.details_display_type=de.table_name");
    query.appendSql(" AND e.serial=?");
    query.addArg(String.valueOf(serial));

    query.appendSql(" JOIN details_display dd ON dd.type=de.table_name ");
    query.appendSql(" AND dd.style=? ");
    query.addArg("feedback");
    query.appendSql(" AND dd.data_extension_key=de.key");

    Cursor cursor = DatabaseHelper.getDatabase().rawQuery(query);
    boolean hasDetails = false;
    if (cursor != null) {
      hasDetails = cursor.getCount() > 0;
      cursor.close();
    }
    return hasDetails;
  }

  public static boolean isFavorite(long serial) {
    Cursor c = getDatabase3().query("EventFavorites", new String[]{"serial"}, "serial = ? AND pid = ? AND active >= 1", new String[]{Long.toString(serial), currentProfileId()}, null, null, null);
    boolean result = c.moveToFirst();
    c.close();
    return result;
  }

  /**
   * Computes the next state the same way as AttendeeFavorites.cycleStatus. AnalyticsTracker stores
   * the new state (a local change), which also goes back to the caller.
   */
  public static int scheduleReminder(Event event, int active) {
    // Example with 3 states: active 1 gives 2, active 2 gives 0, and a missing row read as -1
    // gives 0.
    int nextActive = (active + 1) % FavoriteStates.getStateCount();
    // The TimedItem carries the change time as now and the new level as its position, which
    // saveFavorite later stores.
    TimedItem<Event> timedEvent = new TimedItem<>(new Date(), event, nextActive);

    new AnalyticsTracker().sendEvent(timedEvent, 0, null);

    return nextActive;
  }

  /**
   * Stores an event's favorite level (item.position) with its time, keyed by serial. syncState 0 is a local change
   * (both sync flags cleared, so the syncs send it), 1 came from the favorites sync, 2 from the registrations.
   */
  public static void saveFavorite(TimedItem<?> item, int syncState) {
    ContentValues values = new ContentValues();
    values.put("pid", currentProfileId());
    values.put("active", item.position);
    values.put("timestamp", DateUtil.formatUtc(item.date));
    // syncState 2 sets only synchronised_ext, so an update leaves synchronised untouched; any
    // other value sets synchronised (1 only for syncState 1) and clears synchronised_ext.
    if (syncState == 2) {
      values.put("synchronised_ext", 1);
    } else {
      values.put("synchronised", syncState == 1 ? 1 : 0);
      values.put("synchronised_ext", 0);
    }
    String serial = String.valueOf(item.item.getSerial());
    // The update matches serial alone, across profiles; only if it changes zero rows is a row
    // inserted with the serial.
    if (getDatabase3().update("EventFavorites", values, "serial = ?", new String[]{serial}) == 0) {
      values.put("serial", serial);
      getDatabase3().insert("EventFavorites", null, values);
    }
  }

  public static void updateReminderValues(Event event, int minutes) {
    ContentValues values = new ContentValues();
    values.put("reminder", String.valueOf(minutes));

    // Update alarm title and subtitle.
    String title = minutes == 0 ? "" : event.name();
    values.put("title", title);

    String subtitle = "";
    if (minutes != 0) {
      // The subtitle is the event start formatted in the app time zone.
      subtitle = DateUtil.createDateTimeFormat(DateUtil.getAppTimeZone()).format(event.getStartDate());
    }
    values.put("subtitle", subtitle);

    getDatabase3().update(
      "EventFavorites",
      values,
      "serial = ? AND pid = ?",
      new String[]{String.valueOf(event.getSerial()), currentProfileId()}
    );
  }

  public static void cancelAlarm(long serial, String title, String subtitle) {
    AlarmManager alarmManager = (AlarmManager)Controller.getContext().getSystemService("alarm");
    // The intent is rebuilt from the serial, title and subtitle, so cancelling only works when
    // they match the values the alarm was created with.
    PendingIntent pIntent = NotificationHelper.buildBroadcastIntent((int)serial, title, subtitle, AlarmReceiver.class);
    alarmManager.cancel(pIntent);
  }

  public static void removeReminder(long serial, boolean resetReminder) {
    // Only the serial is needed, since cancelReminder reads title and subtitle from the table.
    cancelReminder(new Event(serial), resetReminder);
  }

  public static void cancelReminder(Event event, boolean resetReminder) {
    Cursor cursor = getDatabase3().query("EventFavorites",
      new String[]{"title", "subtitle"},
      "serial = ? AND pid = ?",
      new String[]{String.valueOf(event.getSerial()), currentProfileId()},
      null,
      null,
      null
    );
    if (cursor != null) {
      while (cursor.moveToNext()) {
        // Each matching row cancels one alarm; with resetReminder it also clears reminder, title
        // and subtitle.
        String title = cursor.getString(0);
        String subtitle = cursor.getString(1);
        cancelAlarm((int)event.getSerial(), title, subtitle);
        if (resetReminder) {
          updateReminderValues(event, 0);
        }
      }
      cursor.close();
    }
  }

  /**
   * The old alarm is always cancelled first, so a changed or zero reminder never leaves a stale
   * alarm; it returns true even when the reminder time has already passed and nothing was
   * scheduled.
   */
  public static boolean setReminder(Event event, int minutesBefore) {
    if (event == null) return false;
    // cancel any existing alarm
    cancelReminder(event, true);
    // do nothing else if reminder is 0
    if (minutesBefore <= 0) return false;

    if (event.getStartDate() == null) return false;

    long time = minutesBefore * 60000L;
    Date date = event.getStartDate();
    if (date == null) return false;

    // Example: a 10:00 start with 15 minutes gives 15 * 60000 = 900000 ms, so the alarm is set at
    // 9:45 and only if that is still ahead.
    long timeDif = date.getTime() - time;
    if (timeDif > System.currentTimeMillis()) {
      updateReminderValues(event, minutesBefore);
      scheduleAlarm(event, timeDif);
    }
    return true;
  }

  public static void markSynchronized(Collection<Integer> rowIds) {
    ContentValues values = new ContentValues();
    values.put("synchronised", 1);
    // Same as the attendee table: only synchronised is set, and only for rows of the current
    // profile.
    getDatabase3().update("EventFavorites", values, "_id IN (" + TextUtils.join(",", rowIds) + ") AND pid = ?", new String[]{currentProfileId()});
  }

  public static void setCalendarEvent(Event event, int calendarID, long calendarEventID) {
    ContentValues values = new ContentValues();
    values.put("calendar_id", calendarID);
    values.put("calendar_event_id", calendarEventID);
    getDatabase3().update("EventFavorites", values, "serial = ? AND pid = ?", new String[]{Long.toString(event.getSerial()), currentProfileId()});
  }

  /**
   * Checks run in order: the feature is enabled, the event has a feedback details display, and
   * there is no existing answer equal to ["1"]. It then writes a no answer on delete or a null
   * answer otherwise, and posts a query marker followed by a sync marker.
   */
  public static void syncReminder(long serial, boolean delete) {
    if (!AppConfig.isAddFavoriteToFeedback()) {
      return;
    }

    String serialString = Long.toString(serial);
    if (!hasDetailsDisplay(serial)) {
      return;
    }

    String answerText = FeedbackStore.getAnswerText(serialString, "e");
    if ((answerText != null) && (answerText.equals("[\"1\"]"))) {
      return;
    }

    FeedbackAnswer answer = new FeedbackAnswer(serialString, "e", -1, -1L);
    if (delete) {
      answer.setNo();
    } else {
      answer.setAnswer(null);
    }

    answer.save();

    EventBus.post(new FeedbackStore.QueryMarker());
    EventBus.post(new FeedbackStore.SyncMarker());
  }

  public static void scheduleAlarm(Event event, long timeDif) {
    // Scheduling is left to the adapter, which receives the serial, name, formatted dates and the
    // alarm time in milliseconds.
    new Event.EventItemAdapter(event).addToCalendar(event.getSerial(), event.name(), event.getFormattedDates(), timeDif);
  }

  public static void rescheduleAll() {
    // No pid filter: rows of every profile with a non-zero reminder and active exactly 1 are
    // processed, and only events for which hasWhatson is true are rescheduled.
    Cursor cursor = getDatabase3().query("EventFavorites",
      new String[]{"serial", "reminder"},
      "reminder!=0 AND active=1",
      null,
      null,
      null,
      null
    );
    if (cursor != null) {
      while (cursor.moveToNext()) {
        long serial = cursor.getLong(0);
        Event event = new Event(serial);
        if (event.hasWhatson()) {
          int mins = cursor.getInt(1);
          scheduleReminderIfFuture(event, mins);
        }
      }
      cursor.close();
    }
  }

  /**
   * Unlike setReminder, it neither cancels first nor rewrites the stored values; a time already
   * past clears the stored reminder through removeReminder, and both branches return true.
   */
  public static boolean scheduleReminderIfFuture(Event event, int minutesBefore) {
    if (event == null) return false;
    // do nothing else if reminder is 0
    if (minutesBefore <= 0) return false;

    if (event.getStartDate() == null) return false;

    long time = (long)(minutesBefore * 60 * 1000);
    Date date = event.getStartDate();
    if (date == null) return false;
    else {
      long timeDif = date.getTime() - time;
      if (timeDif > System.currentTimeMillis()) {
        scheduleAlarm(event, timeDif);
      } else {
        removeReminder(event.getSerial(), true);
      }
      return true;
    }
  }

  public static long[] getConflictingEvents(Event baseEvent, boolean onlyRegister) {
    // ?1 is a numbered parameter used three times, so one argument binds all of them; getColumns
    // inlines the favorite serials into the IN list, and the base event itself is excluded.
    String query = "SELECT e.serial, (SELECT time_start FROM event WHERE serial = ?1) AS target_time_start, (SELECT time_stop FROM event WHERE serial = ?1) AS target_time_stop FROM event AS e WHERE e.serial IS NOT ?1 \n AND e.serial IN (" + EventFavorites.getColumns() + ")";
    if (onlyRegister) {
      query += " AND e.registration_requirement > 0";
    }
    // Overlap test, for example with a target of 10:00–11:00: 10:30–12:00 matches the second
    // clause; 11:00–12:00 does not, since 11:00 > 11:00 is false.
    query += " AND ((e.time_start <= target_time_start AND e.time_stop > target_time_start) OR (target_time_start <= e.time_start AND target_time_stop > e.time_start))";

    Cursor cursor = null;
    try {
      cursor = DatabaseHelper.getDatabase().rawQuery(query, new String[]{String.valueOf(baseEvent.getSerial())});
      // The array is sized from the row count, so every row fills exactly one slot.
      long[] conflicts = new long[cursor.getCount()];
      int index = 0;
      while (cursor.moveToNext()) {
        conflicts[index] = cursor.getLong(0);
        index++;
      }
      return conflicts;
    } finally {
      if (cursor != null) cursor.close();
    }
  }

  public static List<Long> getFavoriteSerials() {
    // Any non-zero level counts here, while getFavoriteEvents and getFavoriteSessionList require
    // active >= 1.
    Cursor cursor = getDatabase3().query("EventFavorites", new String[]{"serial"}, "pid = ? AND active <> 0", new String[]{currentProfileId()}, null, null, null);
    List<Long> serials = new ArrayList<>(cursor.getCount());
    while (cursor.moveToNext()) {
      serials.add(cursor.getLong(0));
    }
    cursor.close();
    return serials;
  }

  private static void removeChildEvents(List<Long> serials) {
    if ((serials == null) || (serials.isEmpty())) {
      return;
    }
    try {
      Cursor cursor = DatabaseHelper.getDatabase().query("event_event_links", new String[]{"event_child"}, "event_child IN (" + TextUtils.join(",", serials) + ")", null, null, null, null);
      try {
        while (cursor.moveToNext()) {
          // getLong returns a long, which cannot become an int index, so this calls remove(Object)
          // on a boxed Long and removes by value.
          serials.remove(cursor.getLong(0));
        }
      } finally {
        if (cursor != null) cursor.close();
      }
    } catch (Exception e) {
      LogUtil.logError("EventFavorites", "removeChildEvents", e);
    }
  }

  public static Event[] getFavoriteEvents() {
    // Each Event is built from its serial alone; a null cursor or no rows gives an empty array.
    Cursor cursor = getDatabase3().query("EventFavorites", new String[]{"serial"}, "pid = ? AND active>=1", new String[]{currentProfileId()}, null, null, null);
    Event[] events;
    if (cursor != null) {
      if (cursor.getCount() > 0) {
        events = new Event[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
          events[index] = new Event(cursor.getLong(0));
          index++;
        }
      } else {
        events = new Event[0];
      }
      cursor.close();
    } else {
      events = new Event[0];
    }
    return events;
  }

  public static List<Event.EventItemAdapter> getFavoriteSessionList() {
    List<Event.EventItemAdapter> events = new ArrayList<>();

    // Only favorites that also have a calendar event id above 0 are listed, with each serial once.
    Cursor cursor = getDatabase3().query(
      "EventFavorites",
      new String[]{"DISTINCT serial"},
      "pid = ? AND active>=1 AND calendar_event_id > 0",
      new String[]{currentProfileId()},
      null,
      null,
      null
    );
    if (cursor == null) {
      return events;
    }

    while (cursor.moveToNext()) {
      events.add(new Event.EventItemAdapter(new Event(cursor.getLong(0))));
    }

    cursor.close();
    return events;
  }

  public static String getColumns() {
    // Returns the comma-joined favorite serials, which getConflictingEvents puts into an SQL IN
    // list.
    return FavoriteUtils.queryColumnValues("EventFavorites", "serial", "pid", "active");
  }

  /**
   * Returns 0 when no row exists for this event and profile.
   */
  public static long getCalendarEventId(Event event) {
    long value = 0L;
    Cursor cursor = getDatabase3().query("EventFavorites", new String[]{"calendar_event_id"}, "serial = ? AND pid = ?",
      new String[]{String.valueOf(event.getSerial()), currentProfileId()}, null, null, null, "1");
    if (cursor != null) {
      while (cursor.moveToNext()) {
        value = cursor.getLong(0);
      }
      cursor.close();
    }
    return value;
  }

  /**
   * Returns 0 when no row exists for this event and profile.
   */
  public static int getCalendarId(Event event) {
    int mins = 0;
    Cursor cursor = getDatabase3().query("EventFavorites", new String[]{"calendar_id"}, "serial = ? AND pid = ?",
      new String[]{String.valueOf(event.getSerial()), currentProfileId()}, null, null, null, "1");
    if (cursor != null) {
      while (cursor.moveToNext()) {
        mins = cursor.getInt(0);
      }
      cursor.close();
    }
    return mins;
  }
}
