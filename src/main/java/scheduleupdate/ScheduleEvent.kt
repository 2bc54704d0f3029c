package scheduleupdate

/**
 * A move of the schedule screen to an item (a day, a header row), smooth or at once.
 */
data class ScheduleEvent(private val item: ScheduleItemRef, private val smooth: Boolean) {
    fun getItem(): ScheduleItemRef = item
    fun isSmooth(): Boolean = smooth
}
