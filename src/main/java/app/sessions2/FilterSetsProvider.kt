package app.sessions2

import app.sessions.SessionItemsSource
import app.sessions.model.SessionItem
import io.reactivex.Observable

/**
 * All the sessions of the schedule: the lists of every source, joined in source order, again each
 * time one of them changes.
 */
class FilterSetsProvider(
    private val sources: List<SessionListSource>
) : SessionItemsSource {

    @Suppress("UNCHECKED_CAST")
    override fun getItems(): Observable<List<SessionItem>> {
        if (sources.isEmpty()) {
            return Observable.just(emptyList())
        }
        return Observable.combineLatest(sources.map { it.observeSessions() }) { lists ->
            lists.flatMap { it as List<SessionItem> }
        }
    }
}
