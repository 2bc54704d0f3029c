package app.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.ThreadPools;
import app.events2.Nav;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.social.types.SearchScope;
import app.ui.VenueMapPresenter;
import app.ui.adapters.MarkerInfoAdapter;
import app.util.AndroidUtils;
import app.util.DbUtils;
import app.util.ModelUtil;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;
import app.util.ViewUtil;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.view.FavoriteView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;

import app.map.model.MapMarker;
import app.map.model.MarkerItem;

import org.json.JSONException;
import org.json.JSONObject;

import app.items.DetailsItem.Status;
import app.items.FragmentRefProvider;
import app.navigation.LazyItem;
import app.contracts.MapDataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Basic map view that attempts to zoom in on the given Venue location for an event.
 *
 */
public class MapSection extends BaseCardSection implements LazyItem {

    // Cached Venue field
    private Venue eventVenue;
    // the map
    private com.google.android.gms.maps.MapView googleMap;
    // the map presenter
    private VenueMapPresenter mapPresenter;
    // the shown text view
    private TextView noMapView;
    // any extras parsed
    private JSONObject venueExtras;

    // Track markers by their venue id
    @SuppressLint("UseSparseArrays")
    private Map<Long, MapMarker> markersByVenue = new HashMap<>();

    // Show the venue only if a single venue is detected
    private volatile boolean singleVenueOnly = true;

    // the map of locations
    private MapDataSource markerListener = new MapDataSource() {
        /**
         * Add the marker to the map. If an existing marker exists, it is removed.
         *
         * <br />
         * <strong>NOTE:</strong> This method must be called on the UI thread.
         */
        private void storeMarker(MarkerItem m, long id, GoogleMap map) {
            // put returns the marker previously stored for this venue id. That marker is removed
            // from the map, so each venue shows at most one marker.
            MapMarker marker = new app.map.Clusterer(map).addMarker(m);
            MapMarker old = markersByVenue.put(id, marker);
            if (old != null) {
                old.remove();
            }
        }

        @Override
        public void onReload() {
            refreshMapLocation();
        }

        @Override
        public void onMarkerAdded(final MarkerItem m, final long id) {
            // Marker data may arrive off the UI thread, and storeMarker must run on it, so the
            // work is posted to the main thread.
            AndroidUtils.runOnMainThread(() -> {
                if (googleMap != null) {
                    googleMap.getMapAsync(map -> storeMarker(m, id, map));
                }
            });
        }
    };

    /**
     * Create the basic section
     */
    public MapSection(Cursor c, FragmentRefProvider p, DataObject dataObject) {
        super(c, p, dataObject);
        // May be null. getStatus then keeps the section unattached.
        this.eventVenue = ModelUtil.toVenue(dataObject);
        // Column 4 of the section cursor is read as venue extras JSON. Empty text leaves
        // venueExtras null.
        String extras = c.getString(4);
        if (!TextUtils.isEmpty(extras)) {
            try {
                venueExtras = new JSONObject(extras);
            } catch (JSONException ex) {

            }
        }
    }

    /**
     * Return the Text View to show if the Map cannot be loaded.
     *
     * @return the map view
     */
    private View getMapView() {
        return noMapView;
    }

    /**
     * Initializes the text that will show when the map cannot be loaded.
     * <b>
     * For Events, the event's cursor is checked in the background for a single venue.
     * </b>
     */
    @SuppressLint("SetTextI18n")
    private void initMapPlaceholder() {
        noMapView = new TextView(getContext());
        noMapView.setText("No map");

        if (hasScope(SearchScope.EVENT)) {
            Event e = (Event) model;
            FragmentActivity a = getActivity();
            // Without an activity no loader is built. loadVenueCursor then returns at once, and
            // onVenuesLoaded never runs.
            final SqlCursorLoader loader = (a == null) ? null : e.buildSingleEventCursor(a);
            // The venue scan runs on the serial pool, so the cursor query stays off the UI thread.
            ThreadPools.getSerialPool().executeRunnable(() -> loadVenueCursor(loader));
        }
    }

    /**
     * Opens the given venue.
     */
    private static void openVenue(Venue venue) {
        ReplaceInfoUtil.refreshModel(venue);
    }

    /**
     * Opens the venue that belongs to the given {@link MapMarker}.
     */
    private void openMarkerVenue(MapMarker m) {
        // The map is keyed by venue id, not by marker, so all entries are scanned to find the
        // tapped one.
        for (Map.Entry<Long, MapMarker> pair : markersByVenue.entrySet()) {
            if (m.equals(pair.getValue())) {
                final Venue venue = new Venue(pair.getKey());
                googleMap.post(() -> openVenue(venue));
            }
        }
    }

    /**
     * Set the click listener for tapping markers
     */
    private void setupMarkerListener(GoogleMap m) {
        new app.map.Clusterer(m).setOnMarkerClickListener(this::openMarkerVenue);
    }

    /**
     * Determine if the given loader only loads 1 venue at a time
     */
    private void loadVenueCursor(SqlCursorLoader loader) {
        if (loader == null) {
            return;
        }

        Cursor c = loader.loadInBackground();
        long serial = 0;
        // Stops once a serial differs from the first row's. For example, serials 7, 7, 9 clear
        // singleVenueOnly on the third row. A serial of 0 counts as unset. The flag is volatile
        // because it is written here on the pool thread and read on the UI thread.
        while (c != null && c.moveToNext() && singleVenueOnly) {
            long newSerial = c.getLong(Event.getProjection().indexOfName("venue.serial"));
            if (serial == 0) {
                serial = newSerial;
            } else if (serial != newSerial) {
                singleVenueOnly = false;
            }
        }
        DbUtils.closeCursor(c);

        // Posted back to the main thread whether or not a second venue was found.
        AndroidUtils.runOnMainThread(this::notifyReady);
    }

    /**
     * Opens the venue of this section.
     */
    private void onDetailClick(View view) {
        if (model instanceof EventType) {
            ReplaceInfoUtil.postInfo(new Nav(eventVenue));
        } else {
            ReplaceInfoUtil.refreshModel(eventVenue);
        }
    }

    /**
     * Move the map to the given location
     */
    private void moveCamera(LatLng loc, GoogleMap map) {
        float currentZoom = mapPresenter.getZoom();
        if (venueExtras != null) {
            // The Android-specific key wins over the generic key, which wins over the presenter
            // zoom. When extras exist, the presenter zoom is truncated to an int, e.g. 15.5
            // becomes 15.
            currentZoom = venueExtras.optInt("android_map_zoom_level", venueExtras.optInt("map_zoom_level", (int) currentZoom));
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, currentZoom));
        mapPresenter.locate(map);
    }

    /**
     * Treat a map tap as clicking on the info window.
     * Push the detail info for this screen.
     */
    private void onMapTap(LatLng latLng) {
        final Nav nav = new Nav("/internal_map_detail");
        // using the version as the serial
        nav.setSerial(eventVenue.getVersion() + "");
        ReplaceInfoUtil.postInfoWithFlag(nav, true);
    }

    /**
     * Disables the map controls and sets the tap and info window handlers
     */
    private void configureMap(GoogleMap map) {
        UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setMapToolbarEnabled(false);

        map.setOnMapClickListener(createTapListener());
        map.setInfoWindowAdapter(new MarkerInfoAdapter(googleMap));
    }

    private boolean isMapUnavailable() {
        return !AndroidUtils.isGooglePlayServicesAvailable(getContext());
    }

    private GoogleMap.OnMapClickListener createTapListener() {
        return this::onMapTap;
    }

    private void setupMapView() {
        if (googleMap != null) {
            googleMap.getMapAsync(this::configureMap);
        }
    }

    /**
     * Inflates the layout that holds the map, or returns
     * the placeholder text when the map cannot be shown.
     *
     * @return the new created view
     */
    protected View createMapContainer(Activity a, ViewGroup parent) {
        ViewGroup mapContainer = (ViewGroup) LayoutInflater.from(a).inflate(LayoutIds.mapSection, parent, false);
        // googleMap is assigned before the checks below, and cleared again when the placeholder
        // is returned.
        googleMap = (com.google.android.gms.maps.MapView) mapContainer.findViewById(ResourceIds.mapView);

        // Check Google Play services available
        final int googlePlayResult = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
        // The map is set up only when GL ES 2 is supported and the services check passes.
        // Otherwise the placeholder text is shown.
        if (AndroidUtils.supportsGlEs2(appContext) && googlePlayResult == 0) {
            com.google.android.gms.maps.MapsInitializer.initialize(a);
            googleMap.onCreate(null);

            googleMap.onStart();

            // Init the markers click callback
            googleMap.getMapAsync(this::setupMarkerListener);

            return mapContainer;
        } else {
            googleMap = null;
            return getMapView();
        }
    }

    public void restoreMapState(Bundle b) {
        if (googleMap != null) {
            googleMap.onSaveInstanceState(b);
        }
    }

    @Override
    protected View createView(ViewGroup parent) {
        // The placeholder is built first because every fallback below returns it. For events it
        // also starts the single-venue scan.
        initMapPlaceholder();

        final FragmentActivity a = getActivity();
        if (a == null) {
            // Without an activity an empty view is returned and no map is created.
            return new View(appContext);
        }

        // return just the place holder view if map loads is not certain
        if (isMapUnavailable()) {
            return getMapView();
        }

        View mapContainer = createMapContainer(a, parent);
        setupMapView();

        mapPresenter = new VenueMapPresenter(eventVenue, markerListener);
        mapPresenter.attachLoaders(a);
        // for events, event types and venues, show the venue summary row above the map
        if (model instanceof Event ||
                model instanceof EventType ||
                model instanceof Venue) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);

            View row = ViewUtil.RowBuilder.create(getContext(), eventVenue.name()).
                    setSubtitle(eventVenue.getSubtitle()).
                    build();
            // A venue row opens nothing, since the section already shows that venue.
            if (!(model instanceof Venue)) {
                row.setOnClickListener(this::onDetailClick);
            }
            // remove the accessory view
            FavoriteView fav = row.findViewById(ResourceIds.favoriteView);
            if (fav != null) {
                fav.setVisibility(View.GONE);
            }
            // remove the bottom border
            View bottomBorder = row.findViewById(ResourceIds.bottomBorder);
            if (bottomBorder != null) {
                bottomBorder.setVisibility(View.GONE);
            }
            row.setPadding(0, 0, 0, 0);
            layout.addView(row);

            // add the map if we have a location for this venue
            if (eventVenue.getLatLng() != null) {
                layout.addView(mapContainer);
            }
            return layout;
        }

        return mapContainer;
    }

    @Override
    public void onResume() {
        if (googleMap != null) {
            googleMap.onResume();
        }
    }

    @Override
    public void onStart() {
        if (googleMap != null) {
            googleMap.onStart();
        }
    }

    @Override
    public void onPause() {
        if (googleMap != null) {
            googleMap.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (googleMap != null) {
            googleMap.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public Status getStatus() {
        // Without a venue or a venue serial the section is never attached.
        if (eventVenue == null || !eventVenue.hasSerial()) {
            return Status.NOT_ATTACHED;
        }

        Status showStatus = Status.VISIBLE;
        // The venue scan may still be running, so early calls see singleVenueOnly as true and show
        // the map.
        if (hasScope(SearchScope.EVENT) && !singleVenueOnly) {
            showStatus = Status.HIDDEN;
        }
        // always show maps for Events and EventTypes, otherwise hide the map if
        // the venue location is not defined
        if (!(model instanceof Event ||
                model instanceof EventType)) {
            // Models other than events and event types are hidden when the venue has no location.
            if (eventVenue.getLatLng() == null) {
                showStatus = Status.HIDDEN;
            }
        }
        return showStatus;
    }

    /**
     * Called when the internal DB has determined the set of
     * venues for this cursor.
     */
    public void refreshMapLocation() {
        if (googleMap != null) {
            final LatLng loc = mapPresenter.getLocation();
            if (loc != null) {
                googleMap.getMapAsync(map -> moveCamera(loc, map));
            }
        }
    }

    @Override
    public void onStop() {
        if (googleMap != null) {
            googleMap.onStop();
        }
    }
}
