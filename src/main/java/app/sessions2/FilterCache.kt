package app.sessions2

/**
 * Keeps the last page that a page transformer made, by page key.
 */
interface FilterCache {
    operator fun get(key: String): Any?

    operator fun set(key: String, value: Any?)
}
