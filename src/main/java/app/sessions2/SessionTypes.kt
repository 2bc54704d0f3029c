package app.sessions2

import com.pritelor.core.model.EventType

/**
 * The event types of sessions, and of the categories that a session is linked to.
 */
object SessionTypes {

    @JvmStatic
    fun sessionEventType(): EventType = EventType("session")

    @JvmStatic
    fun privateSession(): EventType = EventType("private_session")

    @JvmStatic
    fun inviteSession(): EventType = EventType("invite_session")

    /**
     * The type of the event categories that a session is linked to.
     */
    @JvmStatic
    fun linkedEventType(): EventType = EventType("event_category")

    /**
     * The type of the venue categories that a session is linked to.
     */
    @JvmStatic
    fun linkedSessionType(): EventType = EventType("venue_category")
}
