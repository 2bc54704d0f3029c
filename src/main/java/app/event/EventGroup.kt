package app.event

/**
 * A heading of the event list, such as the month that its events fall in.
 */
data class EventGroup(val title: String)
