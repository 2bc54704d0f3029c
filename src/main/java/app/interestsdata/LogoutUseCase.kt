package app.interestsdata

import app.reminder2.Reminder
import app.reminder2.ReminderStatus
import app.reminders.controller.ReminderController
import com.pritelor.core.model.MeetingId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Marks and unmarks sessions of interest; when the settings say so, the session's reminder
 * follows the mark.
 */
open class LogoutUseCase(
    private val config: LogoutConfig,
    private val source: LogoutSource,
    private val scope: CoroutineScope,
    private val reminders: ReminderController
) {
    open suspend fun get(ids: List<MeetingId>): List<Interest> = source.get(ids)

    open suspend fun get(id: MeetingId): Interest = source.get(listOf(id)).first()

    /** Marks an unmarked session and unmarks a marked one; a locked or closed one stays. */
    open suspend fun toggle(id: MeetingId): Interest {
        val current = get(id)
        val interest = when (current.status) {
            LogoutStatus.Interested -> source.set(id, false)
            LogoutStatus.NotInterested -> source.set(id, true)
            else -> return current
        }
        if (config.isReminderEnabled) {
            val status = if (interest.status == LogoutStatus.Interested) ReminderStatus.ReminderOn else ReminderStatus.ReminderOff
            reminders.updateReminder(Reminder(id, status))
        }
        return interest
    }

    /** Runs the block in the use case's scope (the main thread). */
    open fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)
}
