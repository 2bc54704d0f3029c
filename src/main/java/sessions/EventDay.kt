package sessions

import java.time.ZonedDateTime

/**
 * One day of the event, with the label the day selector shows.
 */
data class EventDay(val date: ZonedDateTime, val label: String) : agenda.ScheduleEntry
