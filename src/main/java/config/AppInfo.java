package config;

import app.res.Settings;

/**
 * The event's INFO_ texts from the settings: its name and the header that calendar exports put
 * before an item's description.
 */
public final class AppInfo {

    private AppInfo() {
    }

    public static String getEventName() {
        return Settings.getStringOrDefault("INFO_event_name", "");
    }

    public static String getCalendarHeader() {
        return Settings.getStringOrDefault("INFO_calendar_header", getEventName());
    }
}
