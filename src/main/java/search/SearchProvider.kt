package search

/**
 * A part of the product that search plugins hand to search, found by the name of its type.
 */
interface SearchProvider
