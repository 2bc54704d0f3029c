package app.database.error

/**
 * An error while the event database is being updated.
 */
abstract class DatabaseUpdateError : DatabaseError()
