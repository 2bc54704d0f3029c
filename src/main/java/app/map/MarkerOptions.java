/*
 * Holds a marker's position, title, snippet and icon; each setter returns the same object so calls
 * chain. Clusterer.addMarker casts a MarkerItem to this class and copies the four values into the
 * Maps SDK's own MarkerOptions.
 */
package app.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import app.map.model.MarkerItem;

/**
 * A map marker to place: where it stands, its title and snippet and its icon.
 */
public class MarkerOptions implements MarkerItem {

    /**
     * Null until setPosition is called; no setter checks its argument.
     */
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;

    public MarkerOptions setPosition(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions setTitle(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
