/*
 * Shows venues on a clustered map through a VenueMapPresenter that pushes markers into
 * mapDataSource. The data source keeps one marker per venue id, and adding a marker for a venue
 * already on the map removes the old one. Tapping a marker opens every venue whose id maps to that
 * marker. Once the activity exists, the clusterer gets the map click listener, the presenter's
 * loaders and the camera position.
 */
package app.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.model.Venue;

import java.util.HashMap;
import java.util.Map;

import app.contracts.MapDataSource;
import app.interfaces.MapPresenter;
import app.map.Clusterer;
import app.map.model.MapMarker;
import app.map.model.MarkerItem;
import app.ui.VenueMapPresenter;
import app.util.ReplaceInfoUtil;

public class MapFragment extends BasicMapFragment {

  private final Clusterer.OnMapClickListener latLngListener =
          latLng -> onLatLngSelected(latLng);

  protected MapDataSource mapDataSource = new MapDataSource() {

    // Maps each venue id to its current marker; it is used both to replace markers and to find the
    // venue of a tapped marker.
    private final Map<Long, MapMarker> markers = new HashMap<>();

    private void onMarkerClicked(final MapMarker marker) {
      // A linear scan of all entries, opening each venue whose stored marker equals the tapped
      // one.
      for (Map.Entry<Long, MapMarker> nextEntry : markers.entrySet()) {
        if (marker.equals(nextEntry.getValue())) {
          ReplaceInfoUtil.refreshModel(new Venue(nextEntry.getKey()));
        }
      }
    }

    private void watchMarkers(final Clusterer clusterer) {
      clusterer.setOnMarkerClickListener(m -> onMarkerClicked(m));
    }

    private void addMarker(final MarkerItem clusterItem, final long venueId, final Clusterer clusterer) {
      final MapMarker newMarker = clusterer.addMarker(clusterItem);
      // When a venue already has a marker, the old marker is taken off the map so it does not show
      // twice.
      final MapMarker oldMarker = markers.put(venueId, newMarker);
      if (oldMarker != null) {
        oldMarker.remove();
      }
    }

    @Override
    public void onReload() {
      // Each reload refreshes the camera and registers the marker click listener again.
      refreshCamera();
      withClusterer(c -> watchMarkers(c));
    }

    @Override
    public void onMarkerAdded(final MarkerItem clusterItem, final long venueId) {
      withClusterer(clusterer -> addMarker(clusterItem, venueId, clusterer));
    }
  };

  /**
   * By default, use a venue map presenter.
   */
  @Override
  protected MapPresenter createPresenter() {
    return new VenueMapPresenter(venue, mapDataSource);
  }


  protected final boolean hasSlaveArgument() {
    final Bundle args = getArguments();
    // Only the argument "side" equal to "slave" counts; missing arguments count as not slave.
    return args != null && "slave".equals(args.getString("side"));
  }


  @Override
  public boolean handleBackPressed() {
    if (hasSlaveArgument()) {
      // back for a slave fragment = navigate management fragment and return
      getActivity().getSupportFragmentManager().popBackStack();
      return true;
    }

    return super.handleBackPressed();
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    withClusterer(c -> configureClusterer(c));
  }


  private void configureClusterer(final Clusterer clusterer) {
    final FragmentActivity host = getActivity();

    // Nothing is configured while the fragment has no activity.
    if (host != null) {
      clusterer.setOnMapClickListener(latLngListener);
      mapPresenter.attachLoaders(host);
      mapPresenter.locate(clusterer.getMap());
    }
  }


  private static void onLatLngSelected(final LatLng latLng) {
    // no-op
  }

}
