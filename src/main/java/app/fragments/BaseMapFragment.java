package app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.AppConfig;
import app.config.MapDefaults;
import app.core.MapTileDownloader;
import app.core.ThreadPools;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PluralRes;
import app.res.ResourceIds;
import app.util.AndroidUtils;
import app.util.FileCache;
import app.util.ImageUtil;
import app.util.MapTiles;
import app.util.ViewUtil;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import mapdata.MarkerData;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import maps.MapReadyFragment;
import maps.PinDialogHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

/**
 * Shows markers of venues on a map and handles the configuration and interactions of the map.
 * Clicking the info window of a venue marker opens the venue.
 */
public abstract class BaseMapFragment extends BaseNavigationFragment implements GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener, MapReadyFragment.ReadyListener {

    /**
     * Holds at most one marker per venue id, and putMarker never replaces an existing entry. It is
     * changed only inside tasks passed to runOnMainThread.
     */
    private final LongSparseArray<Marker> markers = new LongSparseArray<>();
    protected GoogleMap mapController;
    /**
     * -1 means no marker is selected.
     */
    private long selectedMarkerId = -1;
    /**
     * Stays -1 until the first in-range camera change in pins-only mode, so that first change
     * always updates the settings.
     */
    private int lastZoom = -1;
    /**
     * The tiles URL of the region shown, whose download progress the screen reports.
     */
    protected String loadingUrl;

    /**
     * The region list broadcasts the region picked in it: the map switches to that region.
     */
    private final BroadcastReceiver regionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MapRegion.setCurrentMapRegion(intent.getLongExtra("EXTRA_MAP_REGION_SERIAL", -1L));
            resetMap();
            loadMap();
        }
    };

    private String markerTag(long venueId) {
        // Builds "VENUE-<id>- ", e.g. 42 gives "VENUE-42- ". The trailing space keeps a third part
        // when parseMarkerTag splits on "-" (["VENUE", "42", " "]). String.split drops trailing
        // empty strings, so "VENUE-42-" would give only two parts and no tag.
        return MapMarkerTag.MarkerType.VENUE.name() + "-" + venueId + "- ";
    }

    /**
     * Adds a Map Marker with the given parameters to the Map.
     *
     * @param latLng - The location for the Marker
     * @param title  - The Title of the Marker
     * @param tag    - The id the marker's tag is built from
     * @param image  - The bitmap of the custom marker
     */
    private void addMarker(final LatLng latLng, final String title, final long tag,
                           final Bitmap image) {
        // Options are built on the calling thread. The marker itself is added on the main thread.
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .title(title)
                .snippet(markerTag(tag));
        if (image != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(image));
        } else {
            options.icon(BitmapDescriptorFactory.defaultMarker());
        }

        final MarkerOptions finalOptions = options;
        AndroidUtils.runOnMainThread(() -> addMarkerIfNeeded(tag, finalOptions));
    }

    /**
     * Removes the marker stored under the given id on the main thread.
     */
    private void removeMarker(final long tag) {
        // Looked up on the main thread, where markers changes. Nothing is done when the id has no
        // marker.
        AndroidUtils.runOnMainThread(() -> {
            Marker mm = markers.get(tag);
            if (mm != null) {
                removeMarkerById(mm, tag);
            }
        });
    }

    private void replaceMarker(final LatLng latLng, final String title, final long tag,
                               final Bitmap image) {
        // With the bounding box enabled, the old marker stays and putMarker keeps it, so a new
        // title or image is not applied to an id already shown. Without it, removal is requested
        // before the add so putMarker finds the id free.
        if (!AppConfig.isMapEnableBoundingBox()) {
            removeMarker(tag);
        }
        addMarker(latLng, title, tag, image);
    }

    /**
     * Attaches the map fragment if no map is set up yet and the device supports it.
     */
    private void attachMapFragment() {
        // Nothing is attached without GL ES 2 support, so no map controller ever arrives.
        if (mapController == null && AndroidUtils.supportsGlEs2(getActivity())) {
            Fragment currentChild = getChildFragmentManager()
                    .findFragmentById(ResourceIds.mapContainer);
            if (!(currentChild instanceof MapReadyFragment)) {
                MapReadyFragment mf = new MapReadyFragment();
                mf.setListener(this);
                getChildFragmentManager().beginTransaction()
                        .add(ResourceIds.mapContainer, mf)
                        .commit();
            }
        }
    }

    /**
     * De-selects the active Venue Marker
     */
    private void deselectMarker() {
        // The selection is reset even when its marker is already gone.
        if (selectedMarkerId != -1) {
            final Marker selected = markers.get(selectedMarkerId);
            if (selected != null) {
                AndroidUtils.runOnMainThread(() -> selected.hideInfoWindow());
            }

            selectedMarkerId = -1;
        }
    }

    private void putMarker(final long tag, final MarkerOptions options) {
        // Must run on the main thread with mapController set. An id already present keeps its
        // marker.
        Marker marker = markers.get(tag);
        if (marker == null) {
            marker = mapController.addMarker(options);
            markers.put(tag, marker);
        }
    }

    private void onBitmapLoaded(LatLng latLng, String title, long tag, Bitmap bitmap) {
        // A failed load leaves any existing marker unchanged, and no default pin is used in that
        // case.
        if (bitmap != null) {
            replaceMarker(latLng, title, tag, bitmap);
        }
    }

    private void onMapReady(GoogleMap controller) {
        this.mapController = controller;
        // A null controller is stored but configures nothing.
        if (controller != null) {
            onControllerReady();
        }
    }

    private void onIdsReady(List<Long> ids) {
        updateMarkers(ids);
    }

    private void collectIds(Cursor cursor) {
        List<Long> ids = new ArrayList<>();
        // Runs on the disk pool and reads only column 0. Only rows at positions below mapMaxPins
        // are kept, e.g. a limit of 100 keeps positions 0 to 99. Later rows are walked but
        // skipped.
        try {
            while (cursor.moveToNext()) {
                if (cursor.getPosition() < AppConfig.mapMaxPins()) {
                    ids.add(cursor.getLong(0));
                }
            }
            // Rewound so other readers start from the first row.
            cursor.moveToPosition(-1);
        } catch (Exception e) {
            // Any failure drops the whole update, leaving the markers as they are.
            return;
        }

        // Results are dropped once the fragment is detached.
        if (getActivity() != null) {
            AndroidUtils.runOnMainThread(() -> onIdsReady(ids));
        }
    }

    private void syncMarkers(List<Long> ids) {
        for (Long id : ids) {
            // Runs on the disk pool. Ids of venues that no longer exist get no marker.
            if (id != null) {
                Venue venue = new Venue(id);
                if (venue.hasSerial()) {
                    addVenueMarker(venue);
                }
            }
        }
        AndroidUtils.runOnMainThread(() -> {
            ArrayList<Long> del = new ArrayList<>();
            for (int i = 0; i < markers.size(); i++) {
                long k = markers.keyAt(i);
                // k is boxed to Long, so contains compares by value.
                if (!ids.contains(k)) {
                    del.add(k);
                }
            }
            // Keys are gathered first, then each marker is removed.
            for (Long id : del) {
                removeMarker(id);
            }
            deselectMarker();
        });
    }

    private void addMarkerIfNeeded(final long tag, final MarkerOptions options) {
        putMarker(tag, options);
    }

    private void removeMarkerById(final Marker marker, final long tag) {
        marker.remove();
        markers.remove(tag);
    }

    protected void onCameraChanged(CameraPosition position) {
        // Keeps the zoom within the saved limits and refreshes the map settings when needed.
        float zoom = position.zoom;
        // Limits are stored per map key, with the controller's own values as the fallback.
        float savedMinZoom = SharedPrefsStore
                .getDefault()
                .getFloat("PREF_SAVED_ZOOM_MIN" + getMapKey(), mapController.getMinZoomLevel());
        float savedMaxZoom = SharedPrefsStore
                .getDefault()
                .getFloat("PREF_SAVED_ZOOM_MAX" + getMapKey(), mapController.getMaxZoomLevel());

        // Below the minimum, the camera jumps back to the saved centre at the minimum zoom. Above
        // the maximum, it keeps its target and is set to the maximum, but only when min <= max, so
        // an inverted pair never clamps zooming in. Otherwise settings update only while the
        // fragment is visible and has a view.
        if (zoom < savedMinZoom) {
            // reset to min zoom
            double lat = SharedPrefsStore
                    .getDefault()
                    .getDouble("PREF_SAVED_LAT" + getMapKey(), defaultLatitude());
            double lon = SharedPrefsStore
                    .getDefault()
                    .getDouble("PREF_SAVED_LON" + getMapKey(), defaultLongitude());
            mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), savedMinZoom));
        } else if (zoom > savedMaxZoom && savedMinZoom <= savedMaxZoom) {
            // reset to max zoom
            mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(position.target, savedMaxZoom));
        } else if (isVisible() && getView() != null) {
            // we have a valid view and fall within parameters, we can act and
            // update the map
            if (AppConfig.isMapEnableBoundingBox()) {
                // force update if we are not simply showing pins
                updateMapSettings();
            } else if (lastZoom != (int) zoom) {
                // update map settings if we only show pins and the zoom has changed
                lastZoom = (int) zoom;
                // Zoom is compared as a whole number: 14.2 and 14.9 both give 14 and cause no
                // update, while 15.1 does.
                updateMapSettings();
            }
        }
    }

    public void onControllerReady() {
        configureMap();
        loadMap();
    }

    /**
     * Shows the map region: the camera goes to its centre and zoom, its centre and zoom limits are
     * kept for onCameraChanged, and its tiles are downloaded once and laid over the map.
     */
    protected void loadRegionMap(String tilesUrl, long regionSerial) {
        // Without a map it runs again from onControllerReady. A URL already shown is not loaded
        // again; resetMap and a RefreshEvent clear loadingUrl.
        if (mapController == null || (tilesUrl != null && tilesUrl.equals(loadingUrl))) {
            return;
        }
        loadingUrl = tilesUrl;
        Cursor region = MapRegion.getMapRegionCursor(regionSerial);
        if (region != null) {
            if (region.moveToFirst()) {
                SharedPrefsStore prefs = SharedPrefsStore.getDefault();
                LatLng centre = new LatLng(region.getDouble(3), region.getDouble(4));
                prefs.putDouble("PREF_SAVED_LAT" + regionSerial, centre.latitude);
                prefs.putDouble("PREF_SAVED_LON" + regionSerial, centre.longitude);
                if (!TextUtils.isEmpty(region.getString(7)) && !TextUtils.isEmpty(region.getString(8))) {
                    prefs.putFloat("PREF_SAVED_ZOOM_MIN" + regionSerial, region.getFloat(7) + AppConfig.mapZoomMinOffset());
                    prefs.putFloat("PREF_SAVED_ZOOM_MAX" + regionSerial, region.getFloat(8) + AppConfig.mapZoomMaxOffset());
                }
                mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(centre,
                        region.getFloat(5) + AppConfig.mapZoomOffset()));
            }
            region.close();
        }
        if (!TextUtils.isEmpty(tilesUrl)) {
            MapTileDownloader.download(requireContext(), tilesUrl,
                    (success, path, fromCache) -> onTilesReady(tilesUrl, path));
        }
    }

    private void onTilesReady(String tilesUrl, String path) {
        // The overlay is laid on the main thread, and only while the map still shows that region.
        if (path != null) {
            AndroidUtils.runOnMainThread(() -> {
                if (mapController != null && tilesUrl.equals(loadingUrl)) {
                    MapTiles.createFileOverlay(mapController, path);
                }
            });
        }
    }

    /**
     * Takes the markers, the tiles and the zoom step off the map, so that a region loads afresh.
     */
    public void resetMap() {
        if (mapController != null) {
            mapController.clear();
        }
        markers.clear();
        loadingUrl = null;
        lastZoom = -1;
    }

    /**
     * Pads the map by the part of the region header that lies over it, so that the map's own
     * controls and the camera's centre stay in sight.
     */
    protected void updateMapPadding() {
        View view = getView();
        if (mapController != null && view != null) {
            View header = view.findViewById(ResourceIds.mapHeader);
            View map = view.findViewById(ResourceIds.mapContainer);
            int top = header.getVisibility() == View.VISIBLE ? Math.max(0, header.getBottom() - map.getTop()) : 0;
            mapController.setPadding(0, top, 0, 0);
        }
    }

    /**
     * Lists the map regions; the one picked comes back through regionReceiver.
     */
    protected void showRegionSelector() {
        new CursorListFragment2().show(getChildFragmentManager(), "map_regions");
    }

    /**
     * The venue filter changed: the venues are queried again.
     */
    public void onVenueFilterUpdated(VenueFilterUpdatedEvent event) {
        updateMapSettings();
    }

    @Override
    public void onCameraIdle() {
        onCameraChanged(mapController.getCameraPosition());
    }

    protected void loadMarkers(Cursor cursor) {
        // A null cursor is ignored. The cursor is read later on the disk pool, so it must stay
        // open until then.
        if (cursor == null) {
            return;
        }
        ThreadPools.getDiskPool().executeRunnable(() -> collectIds(cursor));
    }

    protected void updateMarkers(List<Long> ids) {
        if (ids == null) {
            return;
        }

        // Venue lookups and pin decoding for the sync happen on the disk pool, off the calling
        // thread.
        ThreadPools.getDiskPool().executeRunnable(() -> syncMarkers(ids));
    }

    /**
     * Configures the map type and the info window, and registers the listeners for events on the
     * current map.
     */
    protected void configureMap() {
        // Configure the Google Map
        ViewGroup tregion = null;
        View view = getView();
        // Only a ViewGroup root requests a transparent region, and only then does the info window
        // get a parent for inflation.
        if (view instanceof ViewGroup) {
            tregion = (ViewGroup) view;
            tregion.requestTransparentRegion(view);
        }
        // 2 = satellite, 1 = normal
        int type = AppConfig.isSatelliteMapView() ? 2 : 1;
        mapController.setMapType(type);
        mapController.setOnCameraIdleListener(this);
        mapController.setOnInfoWindowClickListener(this);
        mapController.setInfoWindowAdapter(new MarkerInfoAdapter(requireContext(), tregion,
                this::parseMarkerTag));

        mapController.setOnMarkerDragListener(this);
    }

    /**
     * After a marker is established as the active/selected one, then clicking on the info window of
     * the Marker should open its Venue.
     *
     * @param m - the marker that was selected and tapped on
     */
    @Override
    public void onInfoWindowClick(Marker m) {
        // A tag that does not parse, or has an unknown type, does nothing on click.
        MapMarkerTag tt = parseMarkerTag(m);
        if (tt != null) {
            if (tt.type == MapMarkerTag.MarkerType.VENUE) {
                new Venue(tt.id).scheduleLoad();
            } else if (tt.type == MapMarkerTag.MarkerType.USER_PIN) {
                PinDialogHelper.showPinMenu(requireActivity(), m, tt.id, mapController);
            }
        }
    }

    @Override
    public void onReady() {
        Fragment fragment = getChildFragmentManager().findFragmentById(ResourceIds.mapContainer);
        // The map controller arrives asynchronously through onMapReady.
        if (fragment instanceof MapReadyFragment) {
            ((MapReadyFragment) fragment).getMapAsync(this::onMapReady);
        }
    }

    /**
     * Retrieves the pin picture for the venue, sets it as the marker bitmap picture, and sets the
     * marker title. The pin is retrieved and set after it downloads.
     *
     * @param venue - the venue entity to add the marker for
     */
    protected void addVenueMarker(Venue venue) {
        Activity activity = getActivity();
        // Skipped while the activity is missing or finishing, and for venues without a location or
        // a name.
        if (activity != null && !activity.isFinishing()) {
            LatLng latLng = venue.getLatLng();
            String title = venue.name();

            if (latLng != null && !TextUtils.isEmpty(title)) {
                final long venueId = venue.getVersion();
                final String pinUrl = venue.getPinPictureUrl();
                // The venue's own pin wins, with the category pin as the fallback.
                final String bitmapUrl = TextUtils.isEmpty(pinUrl) ?
                        new VenueCategory(venue.getVenueCategoryRef()).getPinPictureUrl() :
                        pinUrl;

                if (AndroidUtils.hasText(bitmapUrl)) {
                    ImageUtil.loadLocalBitmap(bitmapUrl, (bitmap) -> onBitmapLoaded(latLng, title, venueId, bitmap));
                } else {
                    Context ctx = getContext();
                    if (ctx != null) {
                        // Without any pin URL, the bundled default pin is decoded. This can run on
                        // the disk pool when called from syncMarkers.
                        Bitmap pinImage = BitmapFactory.decodeResource(ctx.getResources(), DrawableResIds.defaultPin);
                        replaceMarker(latLng, title, venueId, pinImage);
                    }
                }
            }
        }
    }

    protected double defaultLatitude() {
        return MapDefaults.latitude();
    }

    protected double defaultLongitude() {
        return MapDefaults.longitude();
    }

    protected abstract long getMapKey();

    /**
     * Loads the map's region and venues once the map is ready.
     */
    protected abstract void loadMap();

    protected abstract void updateMapSettings();

    protected abstract void onMarkerData(MarkerData info);

    protected void setSelectedMarkerId(long selectedMarkerId) {
        this.selectedMarkerId = selectedMarkerId;
    }

    @Override
    public void onMarkerDragStart(Marker m) {
    }

    @Override
    public void onMarkerDrag(Marker m) {
    }

    protected float defaultZoom() {
        return 15.0f;
    }

    @Override
    public void onMarkerDragEnd(Marker m) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.mapFragment, container, false);
    }

    @Override
    public void onDestroyView() {
        if (mapController != null) {
            mapController.clear();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh map to ensure we always attempt to re-attach the map
        refreshMap();
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(regionReceiver,
                new IntentFilter("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(regionReceiver);
    }

    protected MapMarkerTag parseMarkerTag(Marker marker) {
        String[] parts = marker.getSnippet()
                .split("-");

        // Only tags with exactly three parts parse. A negative id, e.g. "VENUE--5- ", splits into
        // four parts and gives null.
        if (parts.length == 3) {
            return new MapMarkerTag(parts[0], parts[1], parts[2]);

        } else {
            return null;
        }
    }

    protected void refreshMap() {
        attachMapFragment();
    }

    /**
     * Posted when the venue filter (the venue categories picked for the region) changes.
     */
    public static class VenueFilterUpdatedEvent {
    }

    /**
     * Class for encapsulating type and venue id into the tags of the markers
     */
    public static class MapMarkerTag {
        MarkerType type;
        long id;
        String extra;

        MapMarkerTag(String t, String i) {
            // An unknown type leaves type null, so click and info window handling ignore the tag.
            if (t.equals(MarkerType.VENUE.name())) {
                type = MarkerType.VENUE;
            } else if (t.equals(MarkerType.USER_PIN.name())) {
                type = MarkerType.USER_PIN;
            }

            // Non-numeric ids and ids outside the int range become 0, e.g. "3000000000".
            int result = 0;
            try {
                result = Integer.parseInt(i);
            } catch (NumberFormatException e) {
                // ignore
            }
            id = result;
        }

        MapMarkerTag(String t, String i, String extra) {
            this(t, i);
            // For venue tags built by markerTag, this is " ".
            this.extra = extra;
        }

        public enum MarkerType {VENUE, USER_PIN}
    }

    private static class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        private final Context context;
        /**
         * One view is reused for every marker's info window.
         */
        private final View view;
        private final Function<Marker, MapMarkerTag> tagResolver;

        MarkerInfoAdapter(Context ctx, ViewGroup parent,
                          Function<Marker, MapMarkerTag> tagResolver) {
            // Only the application context is kept.
            this.context = ctx.getApplicationContext();
            this.view = LayoutInflater.from(ctx).inflate(LayoutIds.mapInfoWindow, parent, false);
            this.tagResolver = tagResolver;
        }

        private boolean firstBind = true;

        private void onImageLoaded(Marker marker, Boolean didLoad) {
            // The marker call runs only after the first successful image load of this adapter.
            // Later loads skip it.
            if (firstBind) {
                firstBind = false;
                marker.showInfoWindow();
            }
        }

        private void bindInfoWindow(Marker marker, View view) {
            ImageView picture = view.findViewById(ResourceIds.infoImage);
            TextView title = view.findViewById(ResourceIds.infoTitle);
            TextView s = view.findViewById(ResourceIds.infoSubtitle);
            MapMarkerTag tag = tagResolver.apply(marker);
            if (tag != null) {
                // content for venue
                if (tag.type == MapMarkerTag.MarkerType.VENUE) {
                    Venue venue = new Venue(tag.id);
                    String image = venue.getPictureUrl();
                    if (!TextUtils.isEmpty(image)) {
                        // Uncached images show a placeholder and report success. Cached ones load
                        // without a callback.
                        if (!FileCache.getInstance()
                                .hasFile(image)) {
                            ImageUtil.ImageRequest.createFromString(picture, image)
                                    .setPlaceholder(ViewUtil.getPlaceholder(context,
                                            ViewUtil.PlaceholderType.VENUE))
                                    .setOnSuccess((res) -> onImageLoaded(marker, res))
                                    .load();
                        } else {
                            ImageUtil.ImageRequest.createFromString(picture, image)
                                    .load();
                        }
                    } else {
                        picture.setImageDrawable(ViewUtil.getPlaceholder(context,
                                ViewUtil.PlaceholderType.VENUE));
                    }
                    title.setText(marker.getTitle());
                    int num = venue.countEvents(true);
                    // The event count wins over the subtitle, e.g. 3 gives the plural string for
                    // 3. With no events and no subtitle, the line is hidden.
                    if (num > 0) {
                        String events = context.getResources()
                                .getQuantityString(PluralRes.venueEvents, num, num);
                        s.setVisibility(View.VISIBLE);
                        s.setText(events);
                    } else {
                        String subtitle = venue.getSubtitle();
                        if (!TextUtils.isEmpty(subtitle)) {
                            s.setVisibility(View.VISIBLE);
                            s.setText(subtitle);
                        } else {
                            s.setVisibility(View.GONE);
                        }
                    }
                    // content for user pin
                } else if (tag.type == MapMarkerTag.MarkerType.USER_PIN) {
                    // User pins always show the fixed pin drawable and no subtitle.
                    picture.setImageDrawable(ContextCompat.getDrawable(Controller.getContext(), DrawableResIds.userPin));
                    title.setText(marker.getTitle());
                    s.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public View getInfoWindow(Marker marker) {
            bindInfoWindow(marker, view);
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // null: the contents are bound in getInfoWindow(Marker) using the self-managed view
            return null;
        }
    }
}
