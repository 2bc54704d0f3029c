package config;

import app.res.Settings;

/**
 * The event's location from the settings; -1 when it is not set.
 */
public final class LocationConfig {

    private LocationConfig() {
    }

    public static double getLatitude() {
        return Settings.getDouble("INFO_event_latitude", -1d);
    }

    public static double getLongitude() {
        return Settings.getDouble("INFO_event_longitude", -1d);
    }
}
