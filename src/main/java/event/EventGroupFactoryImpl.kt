/*
 * Builds an RxJava transformer that splits the event stream into GroupedFlowables keyed by
 * EventGroup. With the date sort, the clock is read once when the transformer is applied, to find
 * the start of the current month in the clock's zone. Earlier events share the strings' date text,
 * later ones get a "month year" heading in the default locale, and undated ones an empty title.
 * Any other sort puts every event under an empty title.
 */
package event

import app.event.EventGroup
import app.event.EventGroupFactory
import app.event.EventSort
import app.event.data.EventDto
import app.multievent.MultiEventStrings
import io.reactivex.FlowableTransformer
import io.reactivex.flowables.GroupedFlowable
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.function.Supplier

/**
 * Groups events sorted by date under the month they fall in (events before the current month
 * under the date heading); other sorts are not grouped.
 */
class EventGroupFactoryImpl(
    private val strings: MultiEventStrings,
    private val clock: Supplier<ZonedDateTime>
) : EventGroupFactory {

    override fun group(eventSort: EventSort): FlowableTransformer<EventDto, GroupedFlowable<EventGroup, EventDto>> =
        FlowableTransformer { upstream ->
            if (eventSort.type == EventSort.DATE) {
                // Read once, so every event of this stream is compared against the same instant;
                // its zone also converts each event's date.
                val now = clock.get()
                // Midnight on the first of the current month, e.g. a clock on the 17th gives the
                // 1st at 00:00 in the clock's zone.
                val monthStart = now.withDayOfMonth(1).toLocalDate().atStartOfDay(now.zone)
                val format = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())
                upstream.groupBy { event ->
                    val date = event.date?.toInstant()?.atZone(now.zone)
                    when {
                        // Undated events share an empty title, the same key the non-date sort
                        // gives every event.
                        date == null -> EventGroup("")
                        // Everything before the current month falls under one shared heading
                        // rather than a month of its own.
                        date.isBefore(monthStart) -> EventGroup(strings.dateText)
                        else -> EventGroup(date.format(format))
                    }
                }
            } else {
                upstream.groupBy { EventGroup("") }
            }
        }
}
