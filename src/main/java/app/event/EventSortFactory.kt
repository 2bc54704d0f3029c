package app.event

import app.event.data.EventDto

/**
 * The order of events for a sort.
 */
interface EventSortFactory {
    fun getComparator(eventSort: EventSort): Comparator<EventDto>
}
