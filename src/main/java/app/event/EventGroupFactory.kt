package app.event

import app.event.data.EventDto
import io.reactivex.FlowableTransformer
import io.reactivex.flowables.GroupedFlowable

/**
 * Splits sorted events into the groups that the list shows under headings.
 */
interface EventGroupFactory {
    fun group(eventSort: EventSort): FlowableTransformer<EventDto, GroupedFlowable<EventGroup, EventDto>>
}
