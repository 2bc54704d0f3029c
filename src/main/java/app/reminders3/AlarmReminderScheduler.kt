package app.reminders3

import android.app.AlarmManager
import android.content.Context
import app.reminder2.Session
import app.reminders.ReminderStringRes
import app.reminders.config.ReminderConfig
import app.reminders.semantics.Semantics
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.reminders.feature.receiver.RemindersAlarmReceiver
import java.time.ZonedDateTime

/**
 * Schedules and cancels local reminder notifications for sessions
 * by delegating directly to [AlarmManager].
 *
 *  1. [scheduleReminders] creates, for each [Session], a **broadcast**
 *     `PendingIntent` via [NotificationHelper.createPendingIntent] that targets
 *     `RemindersAlarmReceiver`, and registers it with [AlarmManager] at
 *     [toReminderMillis] (session start time minus the configured minutes).
 *  2. The intent carries the title, subtitle and the deep link built by
 *     [buildDeepLink].
 *  3. [cancelReminders] cancels the matching alarms.
 */
open class AlarmReminderScheduler(
    private val context: Context,
    private val config: ReminderConfig,
    private val semantics: Semantics,
    private val appInfoProvider: AppInfoProvider,
) : ReminderScheduler {

    /**
     * Builds the deep-link URI string for the given [serial] session ID.
     *
     * Format: `"{scheme}://event/{eventId}/event?serial={serial}"`, or
     * `"{scheme}:///event?serial={serial}"` when there is no event ID.
     *
     * The `scheme` comes from `R.string.app_url_scheme` and the event ID
     * from [AppInfoProvider].
     */
    private fun buildDeepLink(serial: String): String {
        val baseUriScheme = context.getString(ReminderStringRes.app_url_scheme)
        val eid = appInfoProvider.createAppInfo().event()?.id
        return if (eid != null) {
            "$baseUriScheme://event/$eid/event?serial=$serial"
        } else {
            "$baseUriScheme:///event?serial=$serial"
        }
    }

    /**
     * Computes the Unix epoch time in **milliseconds** at which the reminder
     * notification should be triggered.
     *
     * The reminder is fired [ReminderConfig.minutesBefore] minutes **before** [time];
     * the value is used as the trigger time for [AlarmManager.set].
     */
    private fun toReminderMillis(time: ZonedDateTime): Long {
        // Example: a 10:00 start with minutesBefore 15 gives the epoch millis of 09:45 in the
        // session's zone. A time already past makes AlarmManager fire almost at once.
        return time
            .minusMinutes(config.minutesBefore().toLong())
            .toInstant()
            .toEpochMilli()
    }

    override fun scheduleReminders(sessions: List<Session>) {
        val alarmManager = context.getSystemService(
            Context.ALARM_SERVICE,
        ) as AlarmManager

        // session.id.toInt() throws for an id that is not numeric or is outside Int range. That
        // stops scheduling for the remaining sessions.
        sessions.forEach { session ->
            val pendingIntent = NotificationHelper.createPendingIntent(
                requestCode = session.id.toInt(),
                title = semantics.reminderTitle(config.minutesBefore().toString()),
                subtitle = semantics.reminderSubtitle(session.title),
                deeplink = buildDeepLink(session.id),
                receiver = RemindersAlarmReceiver::class.java,
            )
            // set() is inexact, so delivery may be deferred. Setting an alarm for an equal
            // PendingIntent replaces the previous one instead of adding a second.
            alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                toReminderMillis(session.timeStart),
                pendingIntent!!,
            )
        }
    }

    override fun cancelReminders(sessions: List<Session>) {
        val alarmManager = context.getSystemService(
            Context.ALARM_SERVICE,
        ) as AlarmManager

        // PendingIntent matching ignores extras, so a default title and null subtitle and deeplink
        // still find the alarm scheduled with the same requestCode and receiver.
        sessions.forEach { session ->
            NotificationHelper.createPendingIntent(
                requestCode = session.id.toInt(),
                receiver = RemindersAlarmReceiver::class.java,
            )?.let {
                alarmManager.cancel(
                    it,
                )
            }
        }
    }
}
