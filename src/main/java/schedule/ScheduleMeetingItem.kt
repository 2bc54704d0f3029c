package schedule

import scheduling.ScheduleItem
import agenda.Item
import agenda.ScheduleEntry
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
) : ScheduleItem, ExtraDataHolder, SessionItem, ScheduleEntry, Item {
    /** As a session of the schedule's lists and the agenda page: its id, sorted by its start. */
    override val meetingId: MeetingId
        get() = id
    override val sortKey: Long
        get() = timeStart.toEpochSecond()

    /**
     * Returns a copy with only extraData replaced; null clears it and this item is unchanged.
     */
    override fun withExtraData(map: Map<String, Any>?): ExtraDataHolder =
        copy(extraData = map)
}
