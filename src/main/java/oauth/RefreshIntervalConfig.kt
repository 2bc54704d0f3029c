package oauth

import app.res.Settings

/**
 * Falls back to 3600 seconds (one hour) when the setting is absent.
 */
class RefreshIntervalConfig {

    /**
     * Returns the number of seconds after which the access token is refreshed
     */
    fun getRefreshIntervalSeconds(): Long = Settings.getLong("CONFIG_oauth_refresh_interval_seconds", 3600)
}
