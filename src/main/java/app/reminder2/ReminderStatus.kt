package app.reminder2

/**
 * A Reminder may also have a null status, which is its default.
 */
enum class ReminderStatus {
    /**
     * The reminder is on
     */
    ReminderOn,
    /**
     * The reminder is off
     */
    ReminderOff,
    /**
     * The reminder is disabled
     */
    ReminderDisabled,
}
