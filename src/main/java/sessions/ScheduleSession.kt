package sessions

import agenda.Item
import agenda.ScheduleEntry
import app.sessions.extra.ExtraDataSession
import app.sessions.model.SessionItem
import com.pritelor.core.model.MeetingId
import java.time.ZonedDateTime

/**
 * A session of the schedule, in the time zone the schedule shows: what its rows and pages are
 * made of. Its extra data (status, recommendation...) is kept in attributes.
 */
data class ScheduleSession(
    val id: MeetingId,
    override val name: String,
    val startTime: ZonedDateTime,
    val endTime: ZonedDateTime,
    val room: String? = null,
    val attributes: Map<String, Any?>? = null,
    val status: String? = null,
    val track: String? = null,
    val imageUrl: String? = null,
    val subtitle: String? = null,
    val timeDisplay: String? = null
) : SessionItem, ScheduleEntry, Item, ExtraDataSession {

    override val meetingId: MeetingId
        get() = id

    override val sortKey: Long
        get() = startTime.toEpochSecond()

    override fun withExtraData(extraData: Map<String, Any?>?): ExtraDataSession =
        copy(attributes = extraData, status = extraData?.get("session_status")?.toString() ?: status)
}
