/*
 * Picks a comparator for the chosen sort. Null titles and locations compare as empty, a missing
 * date sorts as latest, and unknown types sort by date.
 */
package event

import app.event.EventSort
import app.event.EventSortFactory
import app.event.data.EventDto
import java.util.Date

/**
 * Sorts by date (undated last), title, location, or the most recently opened first.
 */
class EventSortFactoryImpl : EventSortFactory {
    override fun getComparator(eventSort: EventSort): Comparator<EventDto> = when (eventSort.type) {
        EventSort.TITLE -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.title ?: "" }
        EventSort.LOCATION -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.location ?: "" }
        // Never-opened events count as opened at the epoch, so they come last; ties go by event
        // date.
        EventSort.RECENT -> compareByDescending<EventDto> { it.accessedDate ?: Date(0) }.thenBy { it.date ?: Date(Long.MAX_VALUE) }
        else -> compareBy { it.date ?: Date(Long.MAX_VALUE) }
    }
}
