/*
 * Map screen for the current region's venues. It loads the region's tile map, queries the venues
 * for the camera's zoom and visible bounds through loader id 1, and passes the cursor to the base
 * class as markers. A header shows the region title with a download or install progress suffix
 * from the tile downloader, or the title and subtitle of a marker. Bus registration spans
 * onViewCreated to onDestroyView, and the tile listener spans onResume to onPause. A RefreshEvent
 * for the current tiles url reloads the map.
 */
package app.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;

import app.core.MapTileDownloader;

import app.util.AndroidUtils;
import app.util.ParentViewStyler;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.ResourceIds;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import mapdata.MarkerData;

import com.squareup.otto.Subscribe;

import bus.EventBus;

import app.util.SqlCursorLoader;

public class VenueListFragment extends BaseMapFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private TextView titleView;

    /**
     * Progress callbacks may arrive on any thread, so all text changes are posted to the main
     * thread. Progress is shown only for the url in loadingUrl, and only when it rises.
     */
    protected MapTileDownloader.TileListener tileListener = new MapTileDownloader.TileListener() {

        int lastProgress = 0;
        int lastOverlayProgress = 0;

        // Example: a region titled North at 40% shows "North – " followed by the download text and
        // " (40%)". With no region title, the text is left unchanged.
        private void updateProgress(int progress) {
            String text = MapRegion.getMapRegionTitle();
            if (text != null) {
                text += " – " + SemanticsStrings.mapDownloadText()
                        + " (" + progress + "%)";
                titleView.setText(text);
            }
        }

        private void updateOverlayProgress(int progress) {
            String text = MapRegion.getMapRegionTitle();
            if (text != null) {
                text +=  " – " + SemanticsStrings.mapInstallText()
                        + " (" + progress + "%)";
                titleView.setText(text);
            }
        }

        // When nothing is pending (0 + 0), the title is recomputed through updateTitle; otherwise
        // the plain region title replaces any progress text.
        private void updateCount(int done, int count) {
            String tiles = "";

            if (done + count == 0) {
                updateTitle(null);
            } else {
                tiles = MapRegion.getMapRegionTitle();
                titleView.setText(tiles);
            }
        }

        @Override
        public void onProgress(String url, final int progress) {
            // Example: reports of 10, 30 and 20 for the loading url display 10 and 30 and drop 20.
            // Reports for other urls are ignored.
            if (loadingUrl != null && loadingUrl.equals(url)) {
                if (progress > lastProgress) {
                    lastProgress = progress;
                    AndroidUtils.runOnMainThread(() -> updateProgress(progress));
                }
            }
        }

        @Override
        public void onOverlayProgress(String url, final int progress) {
            if (loadingUrl != null && loadingUrl.equals(url)) {
                if (progress > lastOverlayProgress) {
                    lastOverlayProgress = progress;
                    AndroidUtils.runOnMainThread(() -> updateOverlayProgress(progress));
                }
            }
        }

        @Override
        public void onCountChanged(final int done, final int count) {
            // No download activity: the next download reports progress from zero again.
            if (done + count == 0) {
                lastProgress = 0;
                lastOverlayProgress = 0;
            }
            AndroidUtils.runOnMainThread(() -> updateCount(done, count));
        }
    };

    /**
     * Whether the venue map shows only favorite venues and the venues of favorite events and
     * items; no screen offers that filter, so the map shows every venue.
     */
    public static boolean isShowFavoritesOnly() {
        return false;
    }

    @Override
    protected long getMapKey() {
        // The map is keyed by the current region's serial.
        return MapRegion.getCurrentMapRegionSerial();
    }

    public boolean showsRegionHeader() {
        return true;
    }

    @Override
    protected void loadMap() {
        // Sets the title first so the install suffix appears immediately, then loads the tile map,
        // then starts the venue query.
        String map = MapRegion.getCurrentTilesUrl();

        // Update title
        updateTitle(map);

        // Load the map
        loadHeader(map);

        // Start load
        initLoader();
    }

    private void loadHeader(String url) {
        loadRegionMap(
                url,
                MapRegion.getCurrentMapRegionSerial()
        );
    }

    @Override
    @Subscribe
    public void onVenueFilterUpdated(VenueFilterUpdatedEvent event) {
        // Carries the @Subscribe annotation so the bus delivers the event to this class, and hands
        // it to the base handler.
        super.onVenueFilterUpdated(event);
    }

    @Override
    protected void onMarkerData(MarkerData markerData) {
        // Null parts become empty, and the separator is added only when both parts are present.
        // Example: "Hall" with no subtitle gives "Hall"; when both are empty, the header text is
        // hidden.
        String title = markerData.getTitle() != null ? markerData.getTitle() : "";
        String subtitle = markerData.getSubtitle() != null ? markerData.getSubtitle() : "";
        String sep = !title.isEmpty() && !subtitle.isEmpty() ? " – " : "";

        String text = title + sep + subtitle;
        if (!TextUtils.isEmpty(text)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);

            titleView.setTextColor(Theme.getColor(Controller.getAppContext(), ColorResIds.subtitleColor));
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * The camera moved: the venues are queried again for the new zoom and bounds.
     */
    @Override
    protected void updateMapSettings() {
        initLoader();
    }

    private void initLoader() {
        // Id 1 matches the checks in onCreateLoader and onLoadFinished; no arguments are needed
        // because the query reads the live camera state.
        LoaderManager.getInstance(this).restartLoader(1, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers before the null-view return, so the unregister in onDestroyView always has a
        // matching register.
        EventBus.register(this);
        if (getView() == null) {
            return;
        }

        titleView = getView().findViewById(ResourceIds.mapTitle);
        RelativeLayout header = getView().findViewById(ResourceIds.mapHeader);
        ParentViewStyler.applyStyles(header);

        Drawable drawable = Theme.DrawableBuilder.of(getSafeContext())
                .setDefaultResource(DrawableResIds.defaultIcon)
                .build();

        Theme.applyTint(getSafeContext(), drawable, ColorResIds.subtitleColor);

        ImageView thumb = getView().findViewById(ResourceIds.mapHeaderIcon);
        thumb.setImageDrawable(drawable);

        TextView region = getView().findViewById(ResourceIds.mapRegionButton);

        region.setTextColor(Theme.getColor(getSafeContext(), ColorResIds.headerTextColor));
        String selectButtonTitle = SemanticsStrings.mapRegionSelectButtonTitle();
        // An empty configured title keeps the button's text from the layout.
        if (!TextUtils.isEmpty(selectButtonTitle))
            region.setText(selectButtonTitle);

        int mapRegionCount = MapRegion.getMapRegionCount();

        // With at most one region there is nothing to choose, so the selector button is hidden,
        // and the whole header too when the config asks for it.
        if (mapRegionCount <= 1) {
            region.setVisibility(View.GONE);

            if (AppConfig.isMapHideSingleRegionTopbar())
                header.setVisibility(View.GONE);
        }

        region.setOnClickListener(this::onTitleClicked);
    }

    protected void updateTitle(String map) {
        String tiles = MapRegion.getMapRegionTitle();
        if (!TextUtils.isEmpty(tiles)) {
            // && binds tighter than ||, so the install suffix appears when overlay files are
            // copying for a packaged region, or whenever this map is downloading.
            if (MapRegion.isOverlayFilesCopying() &&
                    MapRegion.isMapRegionPackaged(getActivity(), map) ||
                    MapTileDownloader.isDownloading(map)) {
                tiles += " – " + SemanticsStrings.mapInstallText() + "...";
            }
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(tiles);
            titleView.setTextColor(Theme.getColor(Controller.getAppContext(), ColorResIds.subtitleColor));
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void onTitleClicked(View view) {
        showRegionSelector();
    }

    @Override
    public void resetMap() {
        super.resetMap();
        // Sets the selected marker id to -1 and updates the padding before refreshing.
        setSelectedMarkerId(-1);
        updateMapPadding();
        refreshMap();
    }

    @Override
    public void refreshMap() {
        updateMapPadding();

        super.refreshMap();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateMapPadding();
    }

    @Subscribe
    public void onMapRefresh(RefreshEvent event) {
        // Only a refresh for the current region's tiles url reloads the map. Tile progress
        // callbacks compare against loadingUrl, so clearing it stops progress text for the old
        // load.
        if (event.venueId != null &&
                event.venueId.equals(MapRegion.getCurrentTilesUrl())) {

            loadingUrl = null;
            loadMap();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Other ids get an empty loader.
        SqlCursorLoader loader = SqlCursorLoader.createEmpty(requireContext());
        if (id == 1) {
            // Zoom defaults to 10 with no map controller. Bounds are passed only when a controller
            // exists and bounding boxes are enabled; otherwise they are null.
            final float zoom = mapController != null ? mapController.getCameraPosition().zoom : 10.0f;
            LatLngBounds selected = null;
            if (mapController != null && AppConfig.isMapEnableBoundingBox()) {
                selected = mapController.getProjection().getVisibleRegion().latLngBounds;
            }
            final long serial = MapRegion.getCurrentMapRegionSerial();

            loader = Venue.buildRegionCursor(getContext(), null, serial, zoom, selected);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
        // Markers come only from the venue query.
        if (loader.getId() == 1) {
            // Update the cursor
            loadMarkers(result);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the add in onResume, so progress text is not updated while the fragment is
        // paused.
        MapTileDownloader.getInstance().removeListener(tileListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        MapTileDownloader.getInstance().addListener(tileListener);
    }

    /**
     * Carries a tiles url in venueId; onMapRefresh compares it with the current region's tiles
     * url.
     */
    public static class RefreshEvent {
        public RefreshEvent(String tilesUrl) {
            venueId = tilesUrl;
        }

        public String venueId;
    }
}
