package app.errors

/**
 * A reminder could not be read from or written to the reminders table.
 */
class ReminderDataException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
