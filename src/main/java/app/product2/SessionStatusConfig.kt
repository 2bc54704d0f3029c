package app.product2

import app.schedule.di.ScheduleConstants

/**
 *  Default configuration of the schedule component.
 */
internal class SessionStatusConfig : SessionStatusConfigSource {

    /**
     * Settings is read again on every access, falling back to ScheduleConstants.defaultStatus when
     * the key is unset.
     */
    override val sessionStatusConfig: String
    get() = app.res.Settings.requireString("CONFIG_schedule_v2_session_status", ScheduleConstants.defaultStatus)

    /**
     * Flag whether the proxy uses the session status.
     */
    val proxyUsesSessionStatus: Boolean
        get() = app.res.Settings.getBoolean("CONFIG_proxy_uses_session_status", false)

    /**
     * The session status update interval.
     */
    val proxySessionStatusUpdateInterval: Int
        get() = app.res.Settings.getInt("CONFIG_proxy_session_status_update_interval", 300)
}
