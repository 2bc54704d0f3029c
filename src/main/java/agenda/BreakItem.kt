package agenda

import java.time.ZonedDateTime

/**
 * A break between sessions that a page lists (lunch...).
 */
data class BreakItem(val label: String, val startTime: ZonedDateTime, val endTime: ZonedDateTime) : ScheduleEntry
