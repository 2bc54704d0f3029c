/*
 * Queries the repository with a filter, discards null entries, converts each session through the
 * transformer and sorts the result before emitting it as an Observable.
 */
package app.sessions2

import app.meeting.data.MeetingDataSource
import catalog.Session
import catalog.SessionsFilter
import app.sessions.model.SessionItem
import io.reactivex.Observable
import java.util.Locale

/**
 * Loads a sorted stream of [SessionItem]s from a single [MeetingDataSource].
 */
open class FilteredSessionsLoader(
    protected open val repository: MeetingDataSource,
    protected open val transformer: SessionItemTransformer
) {

    private fun mapSessions(sessions: List<Session>): List<SessionItem> =
        sessions.map { session -> transformer.toSessionItem(session) }

    /**
     * Reads comparator on each call, so an override takes effect. By default it sorts by sortKey,
     * then by lowercased name, so equal keys put "apple" before "Banana".
     */
    private fun sortSessions(it: List<SessionItem>): List<SessionItem> =
        it.sortedWith(comparator)

    /**
     * A [Comparator] for the loaded sessions. Override to customize their ordering.
     */
    protected open val comparator: Comparator<SessionItem>
        get() = compareBy<SessionItem> { it.sortKey }
            .thenBy { it.name.lowercase(Locale.getDefault()) }

    /**
     * The cast only retypes the emitted list, because the map steps already produce
     * List<SessionItem>.
     */
    @Suppress("UNCHECKED_CAST")
    open fun getFilteredSessions(filter: SessionsFilter): Observable<List<SessionItem>> =
        repository.find(filter)
            .map { sessions -> mapSessions(sessions.filterNotNull()) }
            .map(::sortSessions)
            .toObservable()
            .cast(List::class.java) as Observable<List<SessionItem>>
}
