package agenda

/**
 * One page of the schedule (a tab): its entries by group, in display order.
 */
data class Page(
    val name: String,
    val itemsByGroup: Map<SessionGroup, List<ScheduleEntry>>,
    val pageType: PageType,
    val key: String,
    val order: Int
) : SingleItem
