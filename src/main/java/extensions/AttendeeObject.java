package extensions;

import android.location.Location;

/**
 * Reads a position from the latitude and longitude texts of a link.
 */
public final class AttendeeObject {

    private AttendeeObject() {
    }

    /** Null when either text is missing or not a number. */
    public static Location parseLocation(String lat, String lng) {
        if (lat == null || lng == null) {
            return null;
        }
        try {
            Location location = new Location("");
            location.setLatitude(Double.parseDouble(lat));
            location.setLongitude(Double.parseDouble(lng));
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
