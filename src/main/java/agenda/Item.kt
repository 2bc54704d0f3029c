package agenda

/**
 * An entry of the schedule's item lists.
 */
interface Item
