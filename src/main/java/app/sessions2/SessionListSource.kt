package app.sessions2

import app.sessions.model.SessionItem
import lt.r_2

/**
 * A source of a list of sessions.
 */
interface SessionListSource {

    /**
     * Returns the sessions for this source.
     */
    fun observeSessions(): r_2<List<SessionItem>>
}
