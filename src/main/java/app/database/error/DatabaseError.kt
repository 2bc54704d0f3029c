package app.database.error

/**
 * An error of the event database.
 */
abstract class DatabaseError : Throwable()
