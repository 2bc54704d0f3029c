package app.map.model;

/**
 * An item that the map's clusterer places as a marker.
 */
public interface MarkerItem {
}
