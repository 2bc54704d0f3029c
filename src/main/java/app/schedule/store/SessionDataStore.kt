package app.schedule.store

/**
 * The extra data of sessions that the schedule loads from the event database: the data extension
 * keys to read.
 */
interface SessionDataStore {
    fun source(): List<String>
}
