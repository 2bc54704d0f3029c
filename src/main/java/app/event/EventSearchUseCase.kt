/*
 * Searches the repository's events for each non-empty query string and drops the previous search
 * when a new query arrives. Each search takes one snapshot of the event list, tests the events in
 * parallel on the io scheduler and emits the matches. Events with a private code match only an
 * exact code or keyword. All other events match on a substring of title or location.
 */
package app.event

import app.event.data.EventDto
import app.multievent.MultiEventComponent
import app.util.AndroidUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.asFlowable
import org.reactivestreams.Publisher
import java.util.Locale

class EventSearchUseCase(private val component: MultiEventComponent) : SearchEventApi {

    override fun search(upstream: Flowable<String>): Publisher<EventDto> {

        // switchMap disposes the running search when a newer query arrives; empty strings are
        // dropped before any search starts.
        return upstream.filter { it.isNotEmpty() }
                .switchMap { search(it) }
    }

    fun search(query: String): Flowable<EventDto> {

        // Matches are merged back from parallel rails, so their order may not follow the
        // repository list.
        return getEvents()
                .parallel()
                .runOn(Schedulers.io())
                .filter { matchesQuery(query, it) }
                .sequential()
    }

    private fun getEvents(): Flowable<EventDto> {

        return component.repository.observeEvents().asFlowable()
                // Emits only the first list, then completes.
                .compose<List<EventDto>> { upstream ->
                    Flowable.create<List<EventDto>>({ emitter ->
                        emitter.setDisposable(upstream.subscribe({ list ->
                            emitter.onNext(list)
                            // Completing here ends the search after one snapshot; the completion
                            // callback below also ends it if upstream finishes without a list.
                            emitter.onComplete()
                        }, { e -> emitter.onError(e) }, { emitter.onComplete() }))
                    }, BackpressureStrategy.LATEST)
                }
                .flatMapIterable { it }
    }

    private fun matchesQuery(searchQuery: String, eventDTO: EventDto): Boolean {

        val query = searchQuery.lowercase(Locale.getDefault())
        val title = (eventDTO.title?:"").lowercase(Locale.getDefault())
        val location = (eventDTO.location?:"").lowercase(Locale.getDefault())

        if (eventDTO.hasPrivateCode) {
            /**
             * We should match against private event code and keywords.
             */
            val privateCode = (eventDTO.privateCode?:"").lowercase(Locale.getDefault())
            val keywords = eventDTO.keywords.map { it.lowercase(Locale.getDefault()) }

            // Exact equality after lowercasing: query "ab" does not match code "abc", and title
            // and location are ignored for these events.
            return privateCode == query || keywords.contains(query)
        }

        // Example: title "Summer Fest" matches query "fest"; blank fields are skipped.
        return AndroidUtils.hasText(title) && title.contains(query)
                || AndroidUtils.hasText(location) && location.contains(query)
    }
}
