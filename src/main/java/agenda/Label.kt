package agenda

/**
 * The label that items are grouped under.
 */
interface Label
