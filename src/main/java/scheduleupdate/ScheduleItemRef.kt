package scheduleupdate

import java.time.ZonedDateTime

/**
 * A place in the schedule screen: a page of the pager, a day of the day selector, or a header row
 * of a page.
 */
sealed class ScheduleItemRef {

    /** The page at index (null: the first), on the day known by dayId (null: any). */
    data class PageSelection(private val index: Int?, private val dayId: Any?) : ScheduleItemRef() {
        fun getIndex(): Int? = index
        fun getDayId(): Any? = dayId
    }

    /** The day at index of the day selector, starting at date. */
    data class DayPosition(private val date: ZonedDateTime, private val index: Int) : ScheduleItemRef() {
        fun getDate(): ZonedDateTime = date
        fun getIndex(): Int = index
    }

    /** The header row at position of the page at pageIndex, the first of its day (date). */
    data class HeaderPosition(private val pageIndex: Int, private val position: Int, private val date: ZonedDateTime?) : ScheduleItemRef() {
        fun getPageIndex(): Int = pageIndex
        fun getPosition(): Int = position
        fun getDate(): ZonedDateTime? = date
    }
}
