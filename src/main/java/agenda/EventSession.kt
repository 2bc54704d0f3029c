package agenda

/**
 * A session of the event.
 */
interface EventSession
