/*
 * Immutable event record implementing EventItem, holding an id, optional titles, start and end
 * times with their zone, optional images and two flags.
 */
package event

import android.net.Uri
import java.time.ZoneId
import java.time.ZonedDateTime

data class EventViewModel(
	val id: String,
	val title: String?,
	val subtitle: String?,

	val startDate: ZonedDateTime,
	val endDate: ZonedDateTime,
	val timeZone: ZoneId,

	val thumbImage: Uri?,
	val backgroundImage: Uri?,

	val isActive: Boolean,
	val isLoginRequired: Boolean
) : EventItem
