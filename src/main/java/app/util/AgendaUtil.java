/*
 * Connects the app's agenda items (ActionsSource wrappers around favorite events and meetings)
 * with the device calendar provider. It exports items as calendar events, deletes the linked
 * events, opens one in a calendar viewer, brings calendar times and reminders back in line with
 * favorites, and keeps calendar-related preferences in the default SharedPrefsStore. Bulk
 * operations share one flow. A non-cancelable progress dialog may be shown on the main thread.
 * Provider work then runs on the disk thread pool, and each item posts one progress step back to
 * the main thread. A final main-thread task runs the callback and dismisses the dialog. Deleting a
 * link resets it to (0, 0), and queries treat a positive calendar_event_id as linked.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.ImageButton;

import com.selbero.azimov.Controller;
import com.selbero.azimov.services.AlarmReceiver;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.model.Theme;

import actions.ActionsSource;
import app.config.AppConfig;
import config.AppInfo;
import app.core.ThreadPools;
import app.data2.EventFavorites;
import app.data2.LiveBaseModel;
import app.res.DrawableResIds;
import app.res.StringRes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AgendaUtil {

    /**
     * The event's start date must be non-null because openCalendarEvent dereferences it; a missing
     * end date becomes a one-hour span.
     */
    public static void viewEvent(Context context, ActionsSource event) {
        openCalendarEvent(context, event.getCalendarEventId(), event.getStartDate(), event.getEndDate());
    }

    public static String getCalendarName(Context ctx, ActionsSource event) {
        return getCalendarNameById(ctx, event.getCalendarId());
    }

    /**
     * Returns -1 until a value is stored; updateAllReminders stores its last bulk value here,
     * including zero or negative values that meant "cancel".
     */
    public static int getDefaultReminder() {
        return SharedPrefsStore.getDefault().getInt("pref_default_reminder", -1);
    }

    /**
     * Gives the display name of the calendar whose _id equals id. It gives null when no row
     * matches or the provider returns no cursor. The try-with-resources block skips a null cursor
     * and closes a real one.
     */
    public static String getCalendarNameById(Context ctx, int id) {
        String retVal = null;
        try (Cursor calendarCursor = ctx.getContentResolver().query(getCalendarsUri(),
                new String[]{getCalendarDisplayNameColumn()},
                getIdColumn() + " = ?",
                new String[]{Integer.toString(id)}, null)) {
            if (calendarCursor != null && calendarCursor.moveToFirst()) {
                retVal = calendarCursor.getString(0);
            }
        }
        return retVal;
    }

    public static boolean isAddToCalendarDefault() {
        return SharedPrefsStore.getDefault().getBoolean("pref_default_add_to_calendar", false);
    }

    /**
     * Once the option is off, getDefaultCalendarId falls back to its default of 0.
     */
    public static void setAddToCalendarDefault(boolean val) {
        SharedPrefsStore.getDefault().putBoolean("pref_default_add_to_calendar", val);
        if (!val) {
            // If setting is set to not ask then we also forget the individual default
            SharedPrefsStore.getDefault().remove("pref_default_calendar_id");
        }
    }

    /**
     * Uses the application-wide resolver from Controller, not a passed Context. It returns true
     * only when a row with this _id exists, and false when the query yields no cursor.
     */
    public static boolean eventExists(long id) {
        final ContentResolver resolver = Controller.getInstance().getContentResolver();
        boolean present = false;
        Cursor cur = resolver.query(getEventsUri(),
                new String[]{"_id"},
                "_id = ?", // Selection
                new String[]{Long.toString(id)}, // Selection param
                null /* sort order*/);
        if (cur != null) {
            present = cur.moveToFirst();
            cur.close();
        }
        return present;
    }

    /**
     * Returns 0 when no calendar has been remembered, either never set or removed by
     * setAddToCalendarDefault(false).
     */
    public static int getDefaultCalendarId() {
        return SharedPrefsStore.getDefault().getInt("pref_default_calendar_id", 0);
    }

    public static void setDefaultCalendarId(int id) {
        SharedPrefsStore.getDefault().putInt("pref_default_calendar_id", id);
    }

    private static void setDefaultReminder(int reminder) {
        SharedPrefsStore.getDefault().putInt("pref_default_reminder", reminder);
    }

    /**
     * A set reminder takes precedence, so the reminder icon appears whether or not the event is in
     * the calendar. Only without a reminder does calendar membership choose between the
     * in-calendar and add icons.
     */
    public static void setCalendarIcon(ActionsSource event, ImageButton button) {
        if (event.isInCalendar()) {
            if (event.hasReminder()) {
                button.setImageDrawable(Theme.DrawableBuilder.ofResource(DrawableResIds.reminderSet).build());
            } else {
                button.setImageDrawable(Theme.DrawableBuilder.ofResource(DrawableResIds.inCalendar).build());
            }
        } else {
            if (event.hasReminder()) {
                button.setImageDrawable(Theme.DrawableBuilder.ofResource(DrawableResIds.reminderSet).build());
            } else {
                button.setImageDrawable(Theme.DrawableBuilder.ofResource(DrawableResIds.addToCalendar).build());
            }
        }
    }

    /**
     * Deletes the calendar events for favorite sessions plus meetings whose calendar_event_id is
     * positive. This list differs from getAllAgendaItems, which takes all favorite events and
     * every meeting.
     */
    public static void deleteAll(Context ctx, final DeleteCallback callback) {
        deleteEvents(ctx, callback, getFavoriteItems());
    }

    public static void deleteEvents(Context ctx, final DeleteCallback callback, final List<ActionsSource> events) {
        // Posted to the main thread because startDeleteEvents creates and shows a dialog.
        AndroidUtils.runOnMainThread(() -> startDeleteEvents(events, ctx, callback));
    }

    private static void startDeleteEvents(List<ActionsSource> events, Context ctx, DeleteCallback callback) {
        // The dialog is only created when the list reaches the configured threshold. For example,
        // with a threshold of 5, four events run without a dialog and finalSpinner stays null,
        // which every later step accepts.
        final int progressEventCount = AppConfig.addCalenderNbEventsShowProgress();

        ProgressDialog spinner = null;
        if (events.size() >= progressEventCount) {
            spinner = new CalendarProgressDialog(ctx, events.size());
        }
        if (spinner != null) {
            // The dialog is titled with the first event's category title.
            spinner.setTitle(events.get(0).getCategoryTitle());
            spinner.setMax(events.size());
            spinner.show();
        }

        ProgressDialog finalSpinner = spinner;
        // Provider deletes run off the main thread; the effectively-final copy of the dialog is
        // what the lambda captures.
        ThreadPools.getDiskPool().executeRunnable(() -> deleteCalendarEvents(ctx, events, finalSpinner, callback));
    }

    /**
     * An event counts as deleted only when the provider reports exactly one removed row; only then
     * is its link cleared to calendar 0 and event 0. A progress step is posted for every event,
     * deleted or not.
     */
    private static void deleteCalendarEvents(Context ctx, List<ActionsSource> events, ProgressDialog spinner, DeleteCallback callback) {
        final ContentResolver resolver = ctx.getContentResolver();
        final Uri eventsUri = getEventsUri();
        int deletedCount = 0;
        for (ActionsSource event : events) {
            if (resolver.delete(eventsUri, "_id = ?", new String[]{Long.toString(event.getCalendarEventId())}) == 1) {
                event.setCalendarEvent(0, 0L);
                deletedCount++;
            }
            postProgress(spinner);
        }
        // The callback is only notified when every event was removed
        boolean allDeleted = deletedCount == events.size();
        // The outcome is handed to the main thread, where the callback and the dialog dismissal
        // run.
        AndroidUtils.runOnMainThread(() -> onDeleteFinished(allDeleted, callback, spinner));
    }

    /**
     * If any delete failed, the callback is skipped, but the dialog is still dismissed.
     */
    private static void onDeleteFinished(boolean allDeleted, DeleteCallback callback, ProgressDialog spinner) {
        if (allDeleted && callback != null) {
            callback.onComplete();
        }
        if (spinner != null) {
            spinner.dismiss();
        }
    }

    /**
     * Offers the calendar choice for all favorite events and every meeting row, linked or not.
     */
    public static void showCalendarPickerForAll(Context ctx, CompletionCallback callback) {
        showCalendarPicker(ctx, callback, getAllAgendaItems());
    }


    /**
     * Unlike export and delete, this path always shows a progress dialog, whatever the number of
     * items.
     */
    public static void updateAllReminders(Context ctx, int reminder, UpdateCallback callback) {
        List<ActionsSource> events = getAllAgendaItems();
        ProgressDialog spinner = new CalendarProgressDialog(ctx, events.size());
        spinner.setTitle(StringRes.progressTitle);
        spinner.show();
        ThreadPools.getDiskPool().executeRunnable(() -> updateReminders(events, reminder, spinner, callback));
    }

    /**
     * A positive reminder is set on each event; zero or a negative value cancels each event's
     * reminder with the flag true. The value is stored as the default only after the whole loop,
     * so getDefaultReminder reflects the last bulk choice.
     */
    private static void updateReminders(List<ActionsSource> events, int reminder, ProgressDialog spinner, UpdateCallback callback) {
        for (ActionsSource event : events) {
            if (reminder > 0) {
                event.setReminder(reminder);
            } else {
                event.cancelReminder(true);
            }
            postProgress(spinner);
        }
        setDefaultReminder(reminder);
        AndroidUtils.runOnMainThread(() -> onUpdateFinished(spinner, callback));
    }

    /**
     * Here the dialog is dismissed before the callback runs, the reverse of the export and delete
     * endings.
     */
    private static void onUpdateFinished(ProgressDialog spinner, UpdateCallback callback) {
        spinner.dismiss();
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Lists every calendar on the device and lets the user pick one for exporting the given
     * events. When the provider returns no cursor or no calendars, a warning is logged and the
     * callback is never invoked.
     */
    public static void showCalendarPicker(Context ctx, CompletionCallback callback, List<ActionsSource> events) {
        final ContentResolver resolver = ctx.getContentResolver();

        Cursor calendarCursor = resolver.query(getCalendarsUri(),
                new String[]{getIdColumn(), getCalendarDisplayNameColumn()},
                null,
                null,
                null);
        if (calendarCursor != null && calendarCursor.moveToFirst()) {
            // The two arrays are index-aligned, so a position in the dialog list maps straight to
            // a calendar id. The loop reads the current row and then advances, starting from the
            // row moveToFirst selected.
            String[] calNames = new String[calendarCursor.getCount()];
            int[] calendarIds = new int[calendarCursor.getCount()];
            for (int i = 0; i < calendarIds.length; i++) {
                calendarIds[i] = calendarCursor.getInt(0);
                calNames[i] = calendarCursor.getString(1);
                calendarCursor.moveToNext();
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(StringRes.chooseCalendarTitle);
            // -1 preselects nothing; tapping any entry starts the export at once.
            builder.setSingleChoiceItems(calNames, -1, (dialog, position) -> onCalendarChosen(calendarIds, events, ctx, callback, dialog, position));
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            LogUtil.logWarning("AgendaUtil", "No calendars in system, this should not happen under normal operation, be sure to install Google Play and open your Calendar app");
        }
        // Closing here is possible because the names and ids were already copied into the arrays
        // the dialog uses.
        if (calendarCursor != null) {
            calendarCursor.close();
        }
    }

    private static void onCalendarChosen(int[] calendarIds, List<ActionsSource> events, Context context, CompletionCallback completionCallback, DialogInterface dialog, int position) {
        // position comes from the dialog list and indexes the aligned calendarIds array.
        int calendarIdToBeUsed = calendarIds[position];

        // Set calendar as default when exporting several events
        if (events.size() > 1) {
            setDefaultCalendarId(calendarIdToBeUsed);
        }

        // The export starts before this dialog is cancelled, and it may open its own progress
        // dialog.
        exportToCalendar(context, calendarIdToBeUsed, completionCallback, events);
        dialog.cancel();
    }

    /**
     * Schedules a one-shot RTC_WAKEUP alarm at triggerTime, in wall-clock epoch milliseconds, that
     * delivers a broadcast to AlarmReceiver. The id, cast to int, is passed to the intent builder.
     */
    public static void scheduleAlarm(long id, String title, String description, long triggerTime) {
        AlarmManager alarmManager = (AlarmManager) Controller.getInstance().getSystemService(Context.ALARM_SERVICE);
        PendingIntent broadcast = NotificationHelper.buildBroadcastIntent((int) id, title, description, AlarmReceiver.class);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, broadcast);
    }

    /**
     * ctx is used only for the progress dialog; inserts go through the Controller's resolver.
     */
    public static void exportToCalendar(Context ctx, int calendarId, CompletionCallback completionCallback, List<ActionsSource> events) {
        //get a reference to the ContentResolver so we can insert into the calendar
        final ContentResolver resolver = Controller.getInstance().getContentResolver();

        ProgressDialog spinner = null;

        final int progressEventCount = AppConfig.addCalenderNbEventsShowProgress();

        // A ProgressDialog needs an Activity window, so other contexts get no dialog even for long
        // lists.
        if (events.size() >= progressEventCount && ctx instanceof Activity) {
            spinner = new CalendarProgressDialog(ctx, events.size());
            spinner.setTitle(StringRes.progressTitle);
            spinner.setMax(events.size());
            spinner.show();
        }

        ProgressDialog finalSpinner = spinner;
        ThreadPools.getDiskPool().executeRunnable(() -> insertCalendarEvents(events, finalSpinner, calendarId, resolver, completionCallback));
    }

    /**
     * Items that are not exportable still post a progress step. Items already in the calendar are
     * skipped without one, so the bar can stop short of its max before it is dismissed.
     */
    private static void insertCalendarEvents(List<ActionsSource> events, ProgressDialog spinner, int calendarId, ContentResolver resolver, CompletionCallback completionCallback) {
        for (ActionsSource event : events) {
            if (!event.isCalendarExportable()) {
                postProgress(spinner);
                continue;
            }
            if (!event.isInCalendar()) {
                ContentValues values = new ContentValues();
                values.put("calendar_id", calendarId);
                String title = event.getTitle();
                values.put("title", title);
                String description = event.getDescription();
                if (TextUtils.isEmpty(description)) {
                    description = "";
                }
                // The app's calendar header and the description are joined with two newlines. The
                // result is parsed as legacy HTML and flattened to plain text, so markup in either
                // part is dropped.
                values.put("description", Html.fromHtml(AppInfo.getCalendarHeader() + "\n\n" + description, Html.FROM_HTML_MODE_LEGACY).toString());
                Date startTime = event.getStartDate();
                if (startTime != null) {
                    values.put("dtstart", startTime.getTime());
                    // The time zone is only recorded together with a start time.
                    values.put("eventTimezone", DateUtil.getAppTimeZone().getID());
                }
                // Example: a start of 10:00 with no end gets dtend 11:00, which is start plus
                // 3,600,000 ms.
                Date stopTime = event.getEndDate();
                if (stopTime != null) {
                    values.put("dtend", stopTime.getTime());
                } else if (startTime != null) {
                    // Use a one hour event
                    values.put("dtend", startTime.getTime() + DateUtils.HOUR_IN_MILLIS);
                } else {
                    // With neither time present, the insert is still attempted without dtstart or
                    // dtend.
                    LogUtil.logWarning("AgendaUtil", "The agendaObj " + title + " has no time start nor time stop");
                }
                String location = event.getLocation();
                if (!TextUtils.isEmpty(location)) {
                    values.put("eventLocation", location);
                }
                // The insert returns the new event's content URI. Its last path segment is the row
                // id, for example 42 for a URI ending in /events/42, and only a positive id is
                // linked to the item with its calendar.
                Uri newEvent = resolver.insert(getEventsUri(), values);
                if (newEvent != null) {
                    long newEventId = Long.parseLong(newEvent.getLastPathSegment());
                    if (newEventId > 0L) {
                        event.setCalendarEvent(calendarId, newEventId);
                    }
                }
                postProgress(spinner);
            }
        }
        // Runs once, as a main-thread task queued after the progress updates already posted from
        // the loop.
        AndroidUtils.runOnMainThread(() -> onExportFinished(completionCallback, spinner));
    }

    /**
     * The callback runs whether or not each insert succeeded, and before the dialog is dismissed.
     */
    private static void onExportFinished(CompletionCallback completionCallback, ProgressDialog spinner) {
        if (completionCallback != null) {
            completionCallback.onComplete();
        }
        if (spinner != null) {
            spinner.dismiss();
        }
    }

    /**
     * Progress changes touch the dialog, so they are posted to the main thread; a null dialog is
     * accepted so callers need no check.
     */
    private static void postProgress(ProgressDialog spinner) {
        AndroidUtils.runOnMainThread(() -> incrementProgress(spinner));
    }

    private static void incrementProgress(ProgressDialog spinner) {
        if (spinner != null) {
            spinner.incrementProgressBy(1);
        }
    }

    /**
     * Opens the event's content URI with ACTION_VIEW, passing begin and end times as extras.
     * startTime must be non-null; a null stopTime gives start plus one hour.
     */
    public static void openCalendarEvent(Context context, long eventId, Date startTime, Date stopTime) {
        final Uri eventLink = ContentUris.withAppendedId(getEventsUri(), eventId);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(eventLink);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTime());
        if (stopTime != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, stopTime.getTime());
        } else {
            // Open a one hour event
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startTime.getTime() + DateUtils.HOUR_IN_MILLIS);
        }
        context.startActivity(intent);
    }

    /**
     * Favorite events come first, wrapped in the adapter, followed by every meeting row regardless
     * of calendar link.
     */
    public static List<ActionsSource> getAllAgendaItems() {
        List<ActionsSource> agItems = new ArrayList<>();
        for (Event ei : EventFavorites.getFavoriteEvents()) {
            agItems.add(new Event.EventItemAdapter(ei));
        }
        agItems.addAll(getAllEventItems());
        return agItems;
    }

    /**
     * Used only for deletion: favorite sessions plus meetings that carry a positive calendar event
     * id.
     */
    private static List<ActionsSource> getFavoriteItems() {
        List<ActionsSource> agendaItems = new ArrayList<>();
        agendaItems.addAll(EventFavorites.getFavoriteSessionList());
        agendaItems.addAll(getCalendarLinkedItems());
        return agendaItems;
    }

    public static List<ActionsSource> getCalendarLinkedItems() {
        // Only the _id column is selected because toAgendaItems rebuilds each Meeting from that
        // id.
        return toAgendaItems(Meeting.getDatabase2().query(Meeting.tableName,
                new String[]{Meeting.MeetingColumns._id.name()},
                Meeting.MeetingColumns.calendar_event_id + " > 0", null, null, null, null));
    }

    public static List<ActionsSource> getAllEventItems() {
        return toAgendaItems(Meeting.getDatabase2().query(Meeting.tableName,
                new String[]{Meeting.MeetingColumns._id.name()},
                null, null, null, null, null));
    }

    /**
     * Takes ownership of the cursor and closes it. A null cursor yields an empty list, and
     * moveToNext starts before the first row, so no row is skipped.
     */
    private static List<ActionsSource> toAgendaItems(Cursor cursor) {
        List<ActionsSource> items = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    items.add(new Meeting.MeetingActions(new Meeting(cursor.getLong(0))));
                }
            }
            cursor.close();
        }
        return items;
    }

    /**
     * A non-cancelable horizontal bar whose max is the item count. Returning false from
     * onSearchRequested keeps the search key from acting while it is shown.
     */
    private static class CalendarProgressDialog extends ProgressDialog {

        public CalendarProgressDialog(Context context, int maxAgendaItems) {
            super(context);
            setCancelable(false);
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.setMax(maxAgendaItems);
        }

        @Override
        public boolean onSearchRequested() {
            return false;
        }
    }

    /**
     * The three callback interfaces share the same shape but are kept apart: this one for export,
     * UpdateCallback for bulk reminders, DeleteCallback for deletion.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    public interface UpdateCallback {
        void onComplete();
    }

    public interface DeleteCallback {
        void onComplete();
    }

    /**
     * Goes through the active favorites of the current pid that have a calendar link or a
     * reminder. Linked calendar events are rewritten when their times differ from the favorite's,
     * and reminders are cancelled and set again. A failure inside one calendar lookup is logged
     * and the loop goes on. Any other failure, such as a null cursor, ends the whole refresh.
     */
    public static void refreshReminders(Context context) {
        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            final Uri calendarUri = getEventsUri();

            cursor = LiveBaseModel.getDatabase3().query("EventFavorites",
                    new String[]{
                            "serial",
                            "calendar_event_id",
                            "reminder"
                    },
                    "pid = ? AND active = 1 AND (calendar_event_id != 0 OR reminder != 0 )",
                    new String[]{ModelSetup.getEventTitleOrEmpty()}, null, null, null);
            while (cursor.moveToNext()) {
                int serial = cursor.getInt(0);
                // Holds the calendar_event_id column, the provider event _id, not a calendar's id.
                long calendarId = cursor.getLong(1);
                int reminder = cursor.getInt(2);

                Event favorite = new Event(serial);
                if (calendarId != 0) {
                    // User has also added this session to the personal calendar
                    Cursor calCursor = null;
                    try {
                        calCursor = resolver.query(calendarUri,
                                new String[]{"dtstart", "dtend"},
                                "_id = ?",
                                new String[]{Long.toString(calendarId)}, null);
                        if (calCursor != null && calCursor.moveToNext()) {
                            long startTs = calCursor.getLong(0);
                            long endTs = calCursor.getLong(1);

                            Date startTime = favorite.getStartDate();
                            Date stopTime = favorite.getStopDate();

                            // A missing start becomes 0, and a missing stop becomes start plus one
                            // hour. Example: favorite 09:00 with no stop gives 09:00–10:00; a
                            // calendar row at 09:00–10:00 is left alone, while one at 09:30–10:30
                            // has both columns rewritten.
                            long newStartTs = 0;
                            if (startTime != null) {
                                newStartTs = startTime.getTime();
                            }

                            long newEndTs;
                            if (stopTime == null) {
                                newEndTs = newStartTs + DateUtils.HOUR_IN_MILLIS;
                            } else {
                                newEndTs = stopTime.getTime();
                            }

                            if (newStartTs != startTs || newEndTs != endTs) {
                                // The session times differ from the calendar event, so update the calendar event
                                ContentValues values = new ContentValues();
                                values.put("dtstart", newStartTs);
                                values.put("dtend", newEndTs);
                                resolver.update(calendarUri, values, "_id = ?", new String[]{Long.toString(calendarId)});
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.logWarningOrError("AgendaUtil", "refreshRemindersAndCalendarItems: update " + calendarId, e);
                    } finally {
                        if (calCursor != null) {
                            try {
                                calCursor.close();
                            } catch (Exception e) {
                                LogUtil.logWarningOrError("AgendaUtil", "refreshRemindersAndCalendarItems: close calendar cursor", e);
                            }
                        }
                    }
                }

                // Cancelling with false before setting again re-registers the reminder from the
                // favorite's current data.
                if (reminder != 0) {
                    // The user has added a reminder to the favorite
                    EventFavorites.cancelReminder(favorite, false);
                    EventFavorites.setReminder(favorite, reminder);
                }
            }
        } catch (Exception e) {
            // Catches failures outside the per-row calendar block, including reminder errors, and
            // stops processing the remaining rows.
            LogUtil.logWarningOrError("AgendaUtil", "refreshRemindersAndCalendarItems", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtil.logWarningOrError("AgendaUtil", "refreshRemindersAndCalendarItems: close cursor", e);
                }
            }
        }
    }

    /**
     * @return The URI of the calendars
     */
    public static Uri getCalendarsUri() {
        return CalendarContract.Calendars.CONTENT_URI;
    }

    /**
     * @return The ID column for the used calendar
     */
    public static String getIdColumn() {
        // Used for the calendars table; event queries in this class spell out "_id" directly.
        return "_id";
    }

    /**
     * @return The column for the display name
     */
    public static String getCalendarDisplayNameColumn() {
        return "calendar_displayName";
    }

    /**
     * @return The URI to the events
     */
    @SuppressLint("NewApi")
    public static Uri getEventsUri() {
        return CalendarContract.Events.CONTENT_URI;
    }
}
