package scheduling

import com.pritelor.core.model.MeetingId
import java.time.ZonedDateTime

/**
 * A timed entry of the schedule: the item it stands for, its name, when it runs and the day it is
 * listed under.
 */
interface ScheduleItem {
    val id: MeetingId
    val name: String
    val timeStart: ZonedDateTime
    val timeStop: ZonedDateTime
    val day: ZonedDateTime
}
