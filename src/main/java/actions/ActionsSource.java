package actions;

import java.util.Date;

/**
 * The calendar and reminder actions of an agenda item (an event or a meeting), as the reminder
 * picker, the reminder section and AgendaUtil use them.
 */
public interface ActionsSource {

    String getTitle();

    String getLocation();

    String getDescription();

    long getSerial();

    Date getStartDate();

    Date getEndDate();

    boolean isPast();

    /**
     * False for an item that has no row yet; it is left out of a calendar export.
     */
    boolean isCalendarExportable();

    long getCalendarEventId();

    int getCalendarId();

    void setCalendarEvent(int calendarId, long calendarEventId);

    boolean isInCalendar();

    int getReminderMinutes();

    boolean hasReminder();

    /**
     * Sets a reminder the given minutes before the start; returns false when none can be set.
     */
    boolean setReminder(int minutesBefore);

    void cancelReminder(boolean clear);

    /**
     * Called before the calendar entry of the item changes.
     */
    void beginCalendarUpdate();

    /**
     * Called before the reminder of the item changes.
     */
    void beginReminderUpdate();

    String getCalendarDialogTitle();

    String getCalendarDialogMessage();

    String getRemoveDialogMessage();

    String getReminderDialogMessage();

    String getReminderLabel();

    String getApplyAllLabel();

    String getApplyOnceLabel();

    /**
     * The title of the progress shown while items leave the calendar.
     */
    String getCategoryTitle();
}
