/*
 * Declares suspending lookups, a save and a count over stored events, plus a Flow of reminders for
 * the given meeting ids.
 */
package app.events

import app.reminder2.Reminder
import app.reminder2.Session
import com.pritelor.core.model.MeetingId
import kotlinx.coroutines.flow.Flow

/**
 * Access to stored events.
 */
interface  EventRepository {

	fun observeEvents(ids: List<MeetingId>?): Flow<Reminder>
	suspend fun findEventsByIds(ids: List<String>): List<Session>
	suspend fun fetchEvent(id : MeetingId) : Reminder
	suspend fun getEventIds(): List<String>

	suspend fun saveEvent(model : Reminder) : Reminder

	suspend fun countEvents(type: Int): Int?
}
