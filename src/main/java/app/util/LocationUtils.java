/*
 * Converts coordinates into Android Location and Maps LatLng objects, and returns null when a
 * coordinate is missing or unset.
 */
package app.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import config.LocationConfig;

public final  class LocationUtils {
    public   static Location toLocation(Double latitude, Double longitude) {
        if (latitude == null || longitude == null) {
            return null;
        }

        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        return location;
    }

    public static LatLng getLatLng() {
        double latitude = LocationConfig.getLatitude();
        double longitude = LocationConfig.getLongitude();

        // A value of -1 in either configured coordinate is taken as unset. A real point at exactly
        // latitude or longitude -1.0 therefore also yields null.
        if (latitude == -1 || longitude == -1) {
            return null;
        }

        return new LatLng(latitude, longitude);
    }
}
