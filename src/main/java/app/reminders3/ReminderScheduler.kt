/*
 * Contract for scheduling and cancelling reminders for a list of sessions.
 */
package app.reminders3

import app.reminder2.Session

interface ReminderScheduler {
    fun scheduleReminders(sessions: List<Session>)
    fun cancelReminders(sessions: List<Session>)
}
