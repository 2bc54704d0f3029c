package app.map.model;

/**
 * A marker shown on the map, which its owner takes off the map again.
 */
public interface MapMarker {

    void remove();
}
