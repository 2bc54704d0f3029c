package app.sessions2

/**
 * Keeps state of the schedule's screens (the page and day last shown) while the app runs.
 */
interface SessionStateStore {
    operator fun get(key: String): Any?

    operator fun set(key: String, value: Any?)
}
