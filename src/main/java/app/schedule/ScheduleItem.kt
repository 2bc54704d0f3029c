package app.schedule

import com.pritelor.core.model.MeetingId
import java.time.ZonedDateTime

/**
 * An entry of the schedule: the item it stands for and the day it is listed under, if any.
 */
interface ScheduleItem {
    val id: MeetingId
    val day: ZonedDateTime?
}
