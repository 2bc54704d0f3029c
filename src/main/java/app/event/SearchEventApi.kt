package app.event

import app.event.data.EventDto
import io.reactivex.Flowable
import org.reactivestreams.Publisher

/**
 * Searches the events for each query that arrives.
 */
interface SearchEventApi {
    fun search(upstream: Flowable<String>): Publisher<EventDto>
}
