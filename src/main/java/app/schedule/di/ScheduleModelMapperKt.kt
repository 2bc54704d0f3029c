/*
 * Converts a MeetingId into the model object for its type, returning null when the id is not a
 * Long or the type is unknown.
 */
package app.schedule.di

import com.pritelor.core.model.MeetingId
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.Venue

fun MeetingId.toModel(): DataObject? {
	val modelId = this.id.toLongOrNull() ?: return null
	return when (this.type.value) {
		"entity" -> EventType(modelId)
		"venue" -> Venue(modelId)
		"attendee" -> Attendee(modelId)
		"session" -> Event(modelId)
		else -> null
	}
}
