package app.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import app.map.model.MapMarker;
import app.map.model.MarkerItem;

/**
 * The markers of one map: places each item as a marker and tells of taps on them and on the map.
 */
public class Clusterer {

    private final GoogleMap map;

    public Clusterer(GoogleMap map) {
        this.map = map;
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * Places the item (a MarkerOptions) on the map; the marker taken off again with remove().
     */
    public MapMarker addMarker(MarkerItem item) {
        final MarkerOptions options = (MarkerOptions) item;
        final Marker marker = map.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                .position(options.getPosition())
                .title(options.getTitle())
                .snippet(options.getSnippet())
                .icon(options.getIcon()));
        final MapMarker mapMarker = marker::remove;
        marker.setTag(mapMarker);
        return mapMarker;
    }

    /**
     * Each tap on a marker placed here reaches the listener with the marker that addMarker gave;
     * the map then shows its info window as usual.
     */
    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(marker -> {
            if (marker.getTag() instanceof MapMarker) {
                listener.onMarkerClick((MapMarker) marker.getTag());
            }
            return false;
        });
    }

    public void setOnMapClickListener(final OnMapClickListener listener) {
        map.setOnMapClickListener(listener::onMapClick);
    }

    public interface OnMarkerClickListener {
        void onMarkerClick(MapMarker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}
