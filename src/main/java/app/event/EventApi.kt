/*
 * Declares the RxJava streams behind the multi-event list. They cover reading every event, reading
 * events in heading groups for a sort, refreshing, finding events by id, and recording that an
 * event was opened.
 */
package app.event

import app.event.data.EventDto
import app.event.data.RepositoryResult
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable

/**
 * The events of the multi-event list.
 */
interface EventApi {
    fun getEvents(): Flowable<EventDto>

    /**
     * Each emitted GroupedFlowable has an EventGroup as its key and carries the events listed
     * under that heading.
     */
    fun getEventGroups(eventSort: EventSort): Flowable<GroupedFlowable<EventGroup, EventDto>>

    fun refreshEvents(): Single<Boolean>

    /**
     * Reports the refresh outcome as a RepositoryResult, so a failure arrives as Failure with its
     * error.
     */
    fun refreshEventsWithRepositoryResult(): Single<RepositoryResult>

    fun findEvent(eventId: String): Maybe<EventDto>

    fun getEventsById(eventId: String): Flowable<EventDto>

    fun markEventAccessed(eventDTO: EventDto): Completable
}
