package agenda

/**
 * The one item that a list of items is reduced to.
 */
interface SingleItem
