package app.contracts;

import app.map.model.MarkerItem;

/**
 * What a map presenter hands its content to: each venue's marker as it is ready, and the sign that
 * the map's location and zoom are known, so the map reloads its camera.
 */
public interface MapDataSource {

    void onMarkerAdded(MarkerItem item, long venueId);

    void onReload();
}
