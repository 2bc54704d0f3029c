package app.event

import app.event.data.EventDto
import app.event.data.RepositoryResult
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable

/**
 * The events still to come, for the recent events list.
 */
interface RecentEventApi {
    fun observeRecentEvents(): Flowable<EventDto>

    fun observeRecentEventGroups(eventSort: EventSort): Flowable<GroupedFlowable<EventGroup, EventDto>>

    fun refreshEventsWithRepositoryResult(): Single<RepositoryResult>
}
