/*
 * Reads session-state settings from Settings on every property access, with defaults of a
 * 900-second starting-soon window, zero start and end offsets, and both badge images shown.
 */
package app.session2

import app.res.Settings

internal open class SessionConfig {
    open val startingSoonSeconds: Int
        get() = Settings.getInt(
            "CONFIG_session_state_starting_soon_seconds",
            900
        )

    /**
     * Offsets are in seconds, since SessionStateDrawables adds them with Calendar.SECOND.
     */
    open val sessionEndOffset: Int
        get() = Settings.getInt("CONFIG_session_state_session_end_offset", 0)

    open val sessionStartOffset: Int
        get() = Settings.getInt("CONFIG_session_state_session_start_offset", 0)

    open val showRegisteredImage: Boolean
        get() = Settings.getBoolean("CONFIG_session_state_show_registered_image", true)

    open val showWaitlistedImage: Boolean
        get() = Settings.getBoolean("CONFIG_session_state_show_waitlisted_image", true)
}
