package agenda

/**
 * An entry of a schedule page: a session, or an item the page keeps hidden.
 */
interface ScheduleEntry
