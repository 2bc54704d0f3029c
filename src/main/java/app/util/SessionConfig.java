/*
 * Reads the session-live settings from the JSON returned by AppConfig.sessionLive(), taking each
 * value as seconds and returning milliseconds; a missing start or close key defaults to
 * Integer.MAX_VALUE seconds.
 */
package app.util;

import app.config.AppConfig;

import org.json.JSONObject;

/**
 * Access to session-level configuration items.
 */
public class SessionConfig {

    public static long getSessionLiveClose() {
        return getConfig().optLong("session_live_close", Integer.MAX_VALUE) * 1000L;
    }

    public static long getStreamUpdateFrequency() {
        long freq = getConfig().optLong("stream_update_frequency", 60) * 1000L;
        // The result is floored at 2000 ms, so a configured 1 becomes 1000 and then 2000, and a
        // missing key gives 60000.
        return (freq < 2000) ? 2000 : freq;
    }

    private static JSONObject getConfig() {
        return AppConfig.sessionLive();
    }

    public static long getSessionLiveStart() {
        return getConfig().optLong("session_live_start", Integer.MAX_VALUE) * 1000L;
    }
}
