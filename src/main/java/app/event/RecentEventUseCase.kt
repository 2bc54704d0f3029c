/*
 * Streams events dated after a cutoff derived from the calendar and the configured server offset,
 * sorted and optionally grouped. Like the other event reads, it takes only the first list the
 * repository emits and posts a PrivateEventsFlag for it. It then filters, sorts and flattens that
 * list. Private events are not removed here.
 */
package app.event

import app.event.data.EventDto
import app.event.data.RepositoryResult
import app.multievent.MultiEventComponent
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.flowables.GroupedFlowable
import kotlinx.coroutines.rx2.asFlowable
import kotlinx.coroutines.rx2.rxSingle
import java.util.Calendar
import java.util.Date

class RecentEventUseCase(
    private val component: MultiEventComponent,
    private val calendar: Calendar
) : RecentEventApi {

    private val eventSortFactory = component.detailsPresenter
    private val eventGroupFactory = component.clock

    override fun observeRecentEvents(): Flowable<EventDto> {

        return getEvents(EventSort(3))
    }

    override fun observeRecentEventGroups(eventSort: EventSort): Flowable<GroupedFlowable<EventGroup, EventDto>> {

        return getEvents(eventSort)
                .compose(eventGroupFactory.group(eventSort))
    }

    override fun refreshEventsWithRepositoryResult(): Single<RepositoryResult> {

        return rxSingle { component.repository.refreshEventsWithResult() }
    }

    /**
     * Returns the [EventDto] newer than the oldest date, in sorted order.
     */
    fun getEvents(eventSort: EventSort): Flowable<EventDto> {
        /**
         * The oldest date.
         */
        val serverTimeOffsetMillis = component.config.serverTimeOffset
        // The cutoff is computed when getEvents is called, not on subscription, so a later
        // subscriber still uses this time.
        val localTimeMillis = calendar.timeInMillis
        // Example: local time 10,000 ms with offset 2,000 gives a cutoff of 8,000 ms.
        val serverTimeMillis = localTimeMillis - serverTimeOffsetMillis
        val oldestDate = Date(serverTimeMillis)

        return component.repository.observeEvents().asFlowable()
                // Emits only the first list, then completes.
                .compose<List<EventDto>> { upstream ->
                    Flowable.create<List<EventDto>>({ emitter ->
                        emitter.setDisposable(upstream.subscribe({ list ->
                            emitter.onNext(list)
                            // Completing after the first list means later repository updates are
                            // not reflected in this stream.
                            emitter.onComplete()
                        }, { e -> emitter.onError(e) }, { emitter.onComplete() }))
                    }, BackpressureStrategy.LATEST)
                }
                .map { events ->
                    PrivateEventsFlag.publish(events)

                    // Events with a null date are dropped, and after is strict, so an event dated
                    // exactly at the cutoff is excluded.
                    events
                        .filter { it.date?.after(oldestDate) ?: false }
                        .sortedWith(eventSortFactory.getComparator(eventSort))
                }
                .flatMapIterable { it }
    }
}
