/*
 * Immutable session record in which id, title and both times are required, other fields default to
 * null and categories to an empty list.
 */
package catalog

import com.pritelor.core.model.MeetingId
import java.time.ZonedDateTime

data class Session(
    val id: String,
    val title: String,
    val timeStart: ZonedDateTime,
    val timeStop: ZonedDateTime,
    val venue: String? = null,
    val pictureUrl: String? = null,
    val subtitle: String? = null,
    val categories: List<MeetingId> = emptyList(),
    val timeDisplay: String? = null
)
