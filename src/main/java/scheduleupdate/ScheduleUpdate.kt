package scheduleupdate

/**
 * What a state of the schedule moves to: the selected day (item), the selected page, the header
 * row of that day on the page, and further moves (events).
 */
data class ScheduleUpdate(
    private val item: ScheduleItemRef.DayPosition,
    private val pageSelection: ScheduleItemRef.PageSelection?,
    private val header: ScheduleItemRef.HeaderPosition? = null,
    private val events: List<ScheduleEvent>? = null
) {
    fun getItem(): ScheduleItemRef.DayPosition = item
    fun getPageSelection(): ScheduleItemRef.PageSelection? = pageSelection
    fun getHeader(): ScheduleItemRef.HeaderPosition? = header
    fun getEvents(): List<ScheduleEvent>? = events
}
