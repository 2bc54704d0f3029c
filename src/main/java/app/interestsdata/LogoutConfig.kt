package app.interestsdata

/**
 * The interests' settings.
 */
interface LogoutConfig {
    /** Whether marking a session turns its reminder on (and unmarking turns it off). */
    val isReminderEnabled: Boolean
}
