package app.sessions.extra

/**
 * A session that can carry extra data collected for its meeting.
 */
interface ExtraDataSession {

    /**
     * Returns the session with the given extra data; null means the meeting has none.
     */
    fun withExtraData(extraData: Map<String, Any?>?): ExtraDataSession
}
