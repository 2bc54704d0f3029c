package meeting

/**
 * A meetings sync failed; the repository keeps the meetings it has.
 */
class MeetingSyncException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)
