package app.reminder2

import com.pritelor.core.model.MeetingId

/**
 * The reminder status of an object.
 */
data class Reminder(
    val objectIdentifier: MeetingId,
    val status: ReminderStatus? = null
)
