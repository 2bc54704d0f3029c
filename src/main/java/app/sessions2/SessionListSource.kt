package app.sessions2

import app.sessions.model.SessionItem
import io.reactivex.Observable

/**
 * A source of a list of sessions.
 */
interface SessionListSource {

    /**
     * Returns the sessions for this source.
     */
    fun observeSessions(): Observable<List<SessionItem>>
}
