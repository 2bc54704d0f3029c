package app.config;

import app.res.Settings;

/**
 * Where a map is centered before the user moves it, from the event's settings.
 */
public final class MapDefaults {

    private MapDefaults() {
    }

    public static double latitude() {
        return Settings.getDouble("CONFIG_map_default_latitude", 0.0);
    }

    public static double longitude() {
        return Settings.getDouble("CONFIG_map_default_longitude", 0.0);
    }
}
