package app.reminders.config

import app.res.Settings

/**
 * How long before a session's start its reminder fires, in minutes (the setting CONFIG_reminders_minutes_before).
 */
open class ReminderConfig {

    open fun minutesBefore(): Int = Settings.getInt("CONFIG_reminders_minutes_before", DEFAULT_MINUTES_BEFORE)

    /** The same lead time as a Long, for java.time arithmetic. */
    open val reminderOffsetMinutes: Long
        get() = minutesBefore().toLong()

    companion object {
        const val DEFAULT_MINUTES_BEFORE = 15
    }
}
