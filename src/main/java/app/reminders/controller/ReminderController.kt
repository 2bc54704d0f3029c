package app.reminders.controller

import app.events.EventRepository
import app.reminder2.Reminder
import app.reminder2.ReminderStatus
import app.reminderdata.ReminderRepository
import app.reminders3.ReminderScheduler
import com.pritelor.core.model.MeetingId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The reminders of sessions: their stored status (dataSource) and the alarms that the scheduler (repository) sets
 * for the ones that are on.
 */
open class ReminderController(
    private val dataSource: EventRepository,
    private val repository: ReminderScheduler,
    private val scope: CoroutineScope,
) : ReminderRepository {

    /** The stored status of each of the given items (ReminderDisabled once a session's reminder time has passed). */
    open fun observeReminders(ids: List<MeetingId>): Flow<Reminder> = dataSource.observeEvents(ids)

    /** Stores the new status, then sets the session's alarm when it is on, or cancels it. */
    override suspend fun updateReminder(reminder: Reminder): Reminder {
        val saved = dataSource.saveEvent(reminder)
        val sessions = dataSource.findEventsByIds(listOf(reminder.objectIdentifier.id))
        if (saved.status == ReminderStatus.ReminderOn) {
            repository.scheduleReminders(sessions)
        } else {
            repository.cancelReminders(sessions)
        }
        return saved
    }

    /** Runs a reminder job on the controller's own scope, so that it outlives the screen that started it. */
    open fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)
}
