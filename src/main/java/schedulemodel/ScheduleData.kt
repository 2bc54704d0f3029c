package schedulemodel

import listitems.ScheduleDay
import listitems.ScheduleItem

/**
 * What the schedule screen shows: the days of the event and its pages.
 */
data class ScheduleData(private val days: List<ScheduleDay>, private val items: List<ScheduleItem>) {
    fun getDays(): List<ScheduleDay> = days
    fun getItems(): List<ScheduleItem> = items
}
