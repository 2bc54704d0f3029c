package schedule

import scheduling.ScheduleItem
import com.pritelor.core.model.MeetingId
import extras.ExtraDataHolder
import app.sessions.model.SessionItem
import java.time.ZonedDateTime

data class ScheduleMeetingItem(
    override val id: MeetingId,
    override val name: String,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    override val day: ZonedDateTime,
    val location: String?,
    override val extraData: Map<String, Any>? = null
) : ScheduleItem, ExtraDataHolder, SessionItem {
    /** As a session of the schedule's lists: its id, sorted by its start. */
    override val meetingId: MeetingId
        get() = id
    override val sortKey: Long
        get() = timeStart.toInstant().toEpochMilli()

    /**
     * Returns a copy with only extraData replaced; null clears it and this item is unchanged.
     */
    override fun withExtraData(map: Map<String, Any>?): ExtraDataHolder =
        copy(extraData = map)
}
