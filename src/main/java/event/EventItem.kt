package event

/**
 * An entry of the multi-event list.
 */
interface EventItem
