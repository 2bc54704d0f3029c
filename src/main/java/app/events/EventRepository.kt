package app.events

import app.reminder2.ReminderModel
import app.reminder2.Session
import com.pritelor.core.model.MeetingId
import kotlinx.coroutines.flow.Flow

/**
 * Access to stored events.
 */
interface  EventRepository {

	fun observeEvents(ids: List<MeetingId>): Flow<ReminderModel>
	/**
	 * Takes plain string ids, unlike the MeetingId lookups, and returns Session values.
	 */
	suspend fun findEventsByIds(ids: List<String>): List<Session>
	suspend fun fetchEvent(id : MeetingId) : ReminderModel
	suspend fun getEventIds(): List<String>

	suspend fun saveEvent(model : ReminderModel) : ReminderModel

	suspend fun countEvents(type: Int): Int
}
