package app.sessions2

import app.sessions.model.SessionItem
import catalog.Session

/**
 * Turns a session of the catalog into the item that the session lists show.
 */
interface SessionItemTransformer {
    fun toSessionItem(session: Session): SessionItem
}
