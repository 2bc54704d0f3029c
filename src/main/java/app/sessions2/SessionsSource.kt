package app.sessions2

import app.meeting.data.MeetingDataSource
import app.sessions.model.SessionItem
import catalog.Session
import io.reactivex.Flowable
import io.reactivex.Observable

/**
 * The event's sessions (the public ones, with the sessions of no type), as schedule sessions.
 */
open class SessionsSource(
    protected val repository: MeetingDataSource,
    protected val transformer: SessionItemTransformer
) : SessionListSource {

    /** The sessions this source reads from the repository. */
    protected open fun query(): Flowable<List<Session>> = repository.getAllMeetings()

    override fun observeSessions(): Observable<List<SessionItem>> =
        query()
            .map { sessions -> sessions.filterNotNull().map { transformer.toSessionItem(it) } }
            .toObservable()
}
