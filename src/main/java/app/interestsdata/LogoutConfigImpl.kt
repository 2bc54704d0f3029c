package app.interestsdata

import app.res.Settings

/**
 * The interests' settings from the event's settings (CONFIG_interests_reminder_enabled).
 */
class LogoutConfigImpl : LogoutConfig {
    override val isReminderEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_interests_reminder_enabled", false)
}
