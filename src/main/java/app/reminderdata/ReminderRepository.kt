package app.reminderdata

import app.reminder2.Reminder
import com.pritelor.core.model.MeetingId
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event

/**
 * Stores a reminder's new status and sets or cancels its alarm.
 */
interface ReminderRepository {
    suspend fun updateReminder(reminder: Reminder): Reminder
}

/**
 * The session that a reminder's id names (its id is the session's serial), or null when the id is no serial.
 */
fun findDataObject(id: MeetingId): DataObject? = id.id.toLongOrNull()?.let { Event(it) }
