package app.interfaces;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Gives a map screen its content: where to center, at which zoom, and the loaders that fill it.
 */
public interface MapPresenter {

    LatLng getLocation();

    float getZoom();

    void attachLoaders(Activity activity);

    /**
     * Lays the venue's own map tiles over the given map once they are downloaded.
     */
    void locate(GoogleMap map);
}
