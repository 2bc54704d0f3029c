package app.config;

import app.res.Settings;

/**
 * Static accessors over the event's INFO_ settings keys.
 */
public class AppInfo {

    /**
     * The event's name, "" when the settings hold none.
     */
    public static String getEventName() {
        return Settings.getNonNullString("INFO_event_name", "");
    }
}
