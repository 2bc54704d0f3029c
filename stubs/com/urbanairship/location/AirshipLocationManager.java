/*
 * Stand-in for Urban Airship's location manager: whether location updates are on and with which
 * options, kept in memory (no location is sent anywhere).
 */
package com.urbanairship.location;

public class AirshipLocationManager {

    private static final AirshipLocationManager INSTANCE = new AirshipLocationManager();

    private volatile boolean updatesEnabled;
    private volatile LocationRequestOptions options = new LocationRequestOptions.Builder().build();

    public static AirshipLocationManager shared() {
        return INSTANCE;
    }

    public boolean isLocationUpdatesEnabled() {
        return updatesEnabled;
    }

    public void setLocationUpdatesEnabled(boolean enabled) {
        updatesEnabled = enabled;
    }

    public LocationRequestOptions getLocationRequestOptions() {
        return options;
    }

    public void setLocationRequestOptions(LocationRequestOptions options) {
        this.options = options;
    }
}
