package agenda

/**
 * An entry that a page holds but does not show.
 */
interface HiddenItem : ScheduleEntry
