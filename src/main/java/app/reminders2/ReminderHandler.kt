/*
 * Flips a reminder between on and off, reports the change to analytics, and saves it through the
 * repository, returning the stored reminder. Disabled reminders, and any status other than on or
 * off, are returned unchanged, with nothing tracked or saved.
 */
package app.reminders2

import analytics.AnalyticsTrackUseCase
import app.reminder.ReminderActionPayload
import app.reminder2.Reminder
import app.reminder2.ReminderStatus
import app.reminderdata.ReminderRepository
import app.reminderdata.findDataObject
import com.pritelor.core.model.MeetingId
import com.selbero.azimov.model.DataObject

open class ReminderHandler(
    private val reminderRepository: ReminderRepository,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
    private val toDataObject: (MeetingId) -> DataObject? = { findDataObject(it) }) {

    // Tracking is skipped silently when no DataObject is found for the reminder's identifier.
    protected open fun trackReminder(reminder: Reminder) {
        val dataObject = toDataObject(reminder.objectIdentifier) ?: return
        analyticsTrackUseCase.track(ReminderActionPayload(dataObject, reminder))
    }

    open suspend fun toggleReminder(reminder: Reminder) : Reminder {
        if (reminder.status == ReminderStatus.ReminderDisabled)
            return reminder
        val status = when (reminder.status) {
            ReminderStatus.ReminderOn -> ReminderStatus.ReminderOff
            ReminderStatus.ReminderOff -> ReminderStatus.ReminderOn
            else -> return reminder
        }

        // The new status is tracked before the update is saved, so the event is recorded even if
        // updateReminder then fails.
        val newRemider = reminder.copy(status = status)
        trackReminder(newRemider)
        return reminderRepository.updateReminder(newRemider)
    }
}
