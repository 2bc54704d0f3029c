/*
 * Builds an event table with one session whose times lie ahead and one whose times have passed,
 * sets reminders through EventFavorites, and reads the results back from Robolectric's shadow
 * AlarmManager and NotificationManager. In place of waiting for the alarm, the PendingIntent it
 * saved is handed straight to AlarmReceiver.onReceive. A reminder reads 0 whenever none is set,
 * whether it rang, was refused or was removed.
 */
package app.reminders

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import app.data2.EventFavorites
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventDatabaseRule
import com.selbero.azimov.services.AlarmReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A session's reminder (EventFavorites.setReminder, as the details' reminder picker sets it): the
 * alarm that it sets, the notification that the alarm receiver posts when it rings, and a reminder
 * whose time has passed.
 */
@RunWith(RobolectricTestRunner::class)
class ReminderAlarmTest {

    @get:Rule
    val db = EventDatabaseRule(
        "CREATE TABLE event (serial INTEGER, name TEXT, time_start TEXT, time_stop TEXT, event_type INTEGER, venue INTEGER, " +
            "picture_url TEXT, top_filter_ref INTEGER, show_whatson INTEGER, favoritable INTEGER, registration_requirement TEXT, " +
            "is_tba INTEGER, group_event TEXT, picture_big_url TEXT, original_serial TEXT, details_display_type TEXT)",
        "CREATE TABLE event_type (serial INTEGER, name TEXT, picture_url TEXT)",
        "INSERT INTO event (serial, name, time_start, time_stop, show_whatson) VALUES " +
            "(1, 'Future Talk', '2030-09-17 08:00:00', '2030-09-17 09:00:00', 1), " +
            "(2, 'Past Talk', '2020-09-17 08:00:00', '2020-09-17 09:00:00', 1)"
    )

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun alarms() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /** Favorites the session, as the picker does before it sets the minutes. */
    private fun remind(serial: Long, minutes: Int) {
        val event = Event(serial)
        EventFavorites.scheduleReminder(event, 0)
        EventFavorites.setReminder(event, minutes)
    }

    @Test
    fun theRingingAlarmPostsTheSessionsNotificationAndClearsTheReminder() {
        remind(1, 10)
        assertEquals(10, EventFavorites.getReminder(1))
        // The !! fails the test at once if setReminder scheduled no alarm.
        val alarm = alarms().nextScheduledAlarm!!

        // The receiver is called directly with the intent saved in the alarm's PendingIntent.
        AlarmReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)

        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        assertEquals("Future Talk", notifications[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // Once the alarm has rung, the reminder reads 0 again.
        assertEquals(0, EventFavorites.getReminder(1))
    }

    @Test
    fun aReminderWhoseTimeHasPassedIsNeitherStoredNorSet() {
        // For the session that has already passed, the 10-minute reminder is dropped: nothing is
        // stored and no alarm is set.
        remind(2, 10)

        assertEquals(0, EventFavorites.getReminder(2))
        assertNull(alarms().nextScheduledAlarm)
    }

    @Test
    fun settingNoneTakesTheAlarmAway() {
        remind(1, 10)

        // Minus one sets no reminder, which clears both the stored minutes and the scheduled
        // alarm.
        EventFavorites.setReminder(Event(1), -1)

        assertEquals(0, EventFavorites.getReminder(1))
        assertNull(alarms().nextScheduledAlarm)
    }
}
