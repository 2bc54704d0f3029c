package agenda

/**
 * Selects the single item of a list.
 */
interface ItemSelector
