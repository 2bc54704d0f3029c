/*
 * Opens a fresh PersistentStorage for each call to insert or delete a user location, then closes
 * it; also checks file names for image extensions.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import com.selbero.azimov.model.PersistentStorage;

public class MapModelUtils {

    public static void deleteById(Context cxt, long userLocationId) {
        PersistentStorage ps = new PersistentStorage();
        ps.open(cxt);
        ps.deleteUserLocation(userLocationId);
        ps.close();
    }

    public static boolean isImageFile(String file) {
        // Lowercasing makes "A.JPG" match, while ".jpeg" does not.
        return !TextUtils.isEmpty(file) && file.toLowerCase().matches(".*(\\.jpg|\\.png)$");
    }

    public static long addLocation(Context cxt, String id, LatLng latlng, String title) {
        PersistentStorage ps = new PersistentStorage();
        ps.open(cxt);
        // Coordinates are stored as decimal strings.
        final long ret = ps.insertUserLocation(id,
                String.valueOf(latlng.latitude), String.valueOf(latlng.longitude), title);
        ps.close();
        return ret;
    }
}
