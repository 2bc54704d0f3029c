package agenda

/**
 * The group (time slot) that a page's entries are listed under.
 */
interface SessionGroup
