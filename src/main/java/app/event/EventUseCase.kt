/*
 * Exposes the repository's events as one-shot Rx streams. Each read takes the first emitted list,
 * posts a PrivateEventsFlag for it and flattens it into single events. Listing and grouping show
 * only events without a private code, optionally sorted by comparators from
 * component.detailsPresenter and grouped by component.clock. Lookups by id search all events.
 * Refresh and mark-accessed run repository calls inside rxSingle and rxCompletable.
 */
package app.event

import app.event.data.EventDto
import app.event.data.RepositoryResult
import app.multievent.MultiEventComponent
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable
import kotlinx.coroutines.rx2.asFlowable
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.rx2.rxSingle
import java.util.Date

class EventUseCase(private val component: MultiEventComponent) : EventApi {

    /**
     * Supplies the comparator for each EventSort used when sorting.
     */
    private val eventSortFactory = component.detailsPresenter

    /**
     * Returns all the [EventDto].
     */
    private fun getAllEvents(): Flowable<EventDto> {

        return component.repository.observeEvents().asFlowable()
            // Emits only the first list, then completes.
            .compose<List<EventDto>> { upstream ->
                Flowable.create<List<EventDto>>({ emitter ->
                    emitter.setDisposable(upstream.subscribe({ list ->
                        emitter.onNext(list)
                        // Completing after the first list makes every read finite, which the
                        // sorting in getEvents(eventSort) relies on.
                        emitter.onComplete()
                    }, { e -> emitter.onError(e) }, { emitter.onComplete() }))
                }, BackpressureStrategy.LATEST)
            }
            .map { events ->
                PrivateEventsFlag.publish(events)
                // Posted once per subscription, before any of that list's events are emitted.
                events
            }
            .flatMapIterable { it }
    }

    private fun getPublicEvents(): Flowable<EventDto> {

        return getAllEvents()
            /**
             * Show only public events:
             */
            .filter { !it.hasPrivateCode }
    }

    fun getEvents(eventSort: EventSort): Flowable<EventDto> {

        // sorted buffers every public event and emits them only once the one-shot source
        // completes.
        return getPublicEvents()
            .sorted(eventSortFactory.getComparator(eventSort))
    }

    override fun getEvents(): Flowable<EventDto> {

        return getPublicEvents()
    }

    override fun getEventGroups(eventSort: EventSort): Flowable<GroupedFlowable<EventGroup, EventDto>> {

        // Grouping is applied to the already sorted stream.
        return getEvents(eventSort)
            .compose(component.clock.group(eventSort))
    }

    override fun refreshEvents(): Single<Boolean> {

        return rxSingle { component.repository.refreshEvents() }
    }

    override fun refreshEventsWithRepositoryResult(): Single<RepositoryResult> {

        return rxSingle { component.repository.refreshEventsWithResult() }
    }

    override fun findEvent(eventId: String): Maybe<EventDto> {

        // Private events are searched too; the Maybe completes empty when no id matches.
        return getAllEvents()
                .filter { it.id == eventId }
                .firstElement()
    }

    /**
     * Returns the event with the given [eventId].
     */
    override fun getEventsById(eventId: String): Flowable<EventDto> {

        // An empty id returns at once without reading the repository; otherwise at most one event
        // is emitted.
        return if (eventId.isEmpty())
                Flowable.empty()
        else {

            getAllEvents()
                    .filter { it.id == eventId }
                    .firstElement()
                    .toFlowable()
        }
    }

    override fun markEventAccessed(eventDTO: EventDto): Completable {

        return rxCompletable {

            // The passed event is left as is; a copy stamped with the current time is what gets
            // saved.
            eventDTO.copy(accessedDate = Date())
                .run { component.repository.saveEvent(this) }
        }
    }
}
