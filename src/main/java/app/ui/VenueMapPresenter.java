/*
 * Supplies venue markers, a map location and a zoom level to a MapDataSource. attachLoaders starts
 * two cursor loaders: one for the current venue's map regions and one for subvenues. The region
 * result sets location and zoom, then calls sink.onReload. The subvenue result rebuilds the venue
 * list and adds markers, loading pin images asynchronously and showing them on the main thread.
 * locate downloads a tile overlay for the venue and adds it to the map.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;

import app.config.AppConfig;
import app.core.MapTileDownloader;
import app.fragments.BaseMapFragment;
import app.res.DrawableResIds;
import app.util.AndroidUtils;
import app.util.ImageUtil;
import app.util.MapTiles;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import app.interfaces.MapPresenter;
import app.contracts.MapDataSource;
import api.ResponseHandler;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import app.map.MarkerOptions;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Venue map presenter
 */
public class VenueMapPresenter implements
		MapPresenter,
		LoaderManager.LoaderCallbacks<Cursor> {
	private MapDataSource sink;
	private List<Venue> venues = new ArrayList<>();
	/**
	 * Stays (0, 0), with zoom at -1, until the region cursor is handled.
	 */
	private LatLng location = new LatLng(0, 0);
	private float zoom = -1.0f;
	private final Context context = Controller.getContext();
	private Venue currentVenue;

	/**
	 * Venue map presenter
	 */
	public VenueMapPresenter(final Venue v, MapDataSource sink) {
		// A venue without coordinates is not kept, so currentVenue stays null and attachLoaders
		// and locate then do nothing.
		if (null != v && v.hasCoordinates()) {
			currentVenue = v;
			venues.add(currentVenue);
		}

		this.sink = sink;
	}

	final void showMarker(
			final Venue venue,
			final Bitmap bm) {

		// The snippet carries the marker type and venue version, and the version is also passed to
		// the sink with the marker.
		final MarkerOptions marker =
				new MarkerOptions()
						.setPosition(venue.getLatLng())
						.setTitle(venue.name())
						.setSnippet(venueTitle(venue.getVersion()));

		if (null != bm) {
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(bm));
		} else {
			marker.setIcon(BitmapDescriptorFactory.defaultMarker());
		}

		this.sink.onMarkerAdded(marker, venue.getVersion());
	}

	private void addMarkers() {
		for (Venue venue : this.venues) {
			// Venues with no name or no coordinates get no marker. A venue with a pin image URL is
			// shown once its image loads; otherwise it gets the bundled default_pin.
			if (TextUtils.isEmpty(venue.name())) {
				continue;
			}
			final String title = resolveTitle(venue);
			// in case if there is no coordinates
			if (null == venue.getLatLng()) {
				continue;
			} else if (!TextUtils.isEmpty(title)) {
				geocodeTitle(title, venue);
			} else {
				showMarker(venue, BitmapFactory.decodeResource(this.context.getResources(), DrawableResIds.default_pin));
			}

		}
	}

	private String resolveTitle(final Venue venue) {
		// The venue's own pin URL is preferred, falling back to its category's URL.
		final String title = venue.getPinPictureUrl();
		if (TextUtils.isEmpty(title)) {
			VenueCategory category = new VenueCategory(venue.getVenueCategoryRef());
			return category.getPinPictureUrl();
		} else {
			return title;
		}
	}

	private String buildAddress() {
		// This relies on currentVenue being non-null, which locate checks before calling.
		return MapRegion.getTilesUrlForVenue(this.currentVenue.getVersion());
	}

	/**
	 * Handles the result of venue load
	 */
	private void handleVenues(final Cursor cursor) {
		// check if we have to show marker for subvenues
		this.venues.clear();
		// The current venue always comes first, followed by one Venue per row, built from the id
		// in column 0. Rewinding to -1 makes every row be read even if the cursor was iterated
		// before.
		this.venues.add(this.currentVenue);
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			final Venue v = new Venue(cursor.getLong(0));
			venues.add(v);
		}
		if (this.venues.isEmpty()) {
			this.venues.add(this.currentVenue);
		}
		addMarkers();
	}

	/**
	 * Loads the pin image and shows the venue marker once it is ready
	 */
	private void geocodeTitle(final String title, final Venue v) {
		ImageUtil.loadLocalBitmap(title, new ImageUtil.BitmapCallback() {
			@Override
			public void onBitmapReady(Bitmap bitmap) {
				// If the image fails to load, that venue gets no marker at all.
				if (bitmap != null) {
					AndroidUtils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							showMarker(v, bitmap);
						}
					});
				}
			}
		});
	}

	/** @return marker snippet for the venue */
	private String venueTitle(final long versionId) {
		// For version 42 this gives "VENUE – 42 –  ", ending in two spaces.
		return BaseMapFragment.MapMarkerTag.MarkerType.VENUE.name() + " \u2013 " + versionId + " \u2013  ";
	}

	/**
	 * Handle the location map regions for the venue
	 */
	private void handleLocation(final Cursor cursor) {
		// assign the venue location
		location = currentVenue.getLatLng();
		// The venue's own position wins, and region columns 3 and 4 are used only when it is null.
		// Zoom is column 5 plus the configured offset, e.g. 15 + 2 = 17. An empty cursor leaves
		// zoom unchanged.
		if (cursor.moveToFirst()) {
			if (location == null) {
				double lat = cursor.getDouble(3);
				double lng = cursor.getDouble(4);
				// resolving location
				location = new LatLng(lat, lng);
			}
			// zoom level
			zoom = cursor.getFloat(5) + AppConfig.mapZoomOffset();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(
			final int id,
			final Bundle extras) {
		// These ids match those in attachLoaders and onLoadFinished; any other id gets null.
		switch (id) {
			// map regions of the current venue
			case 1235233: {
				SqlQuery query = new SqlQuery();
				query.appendSql(MapRegion.getVenueMapRegionsQuery(currentVenue.getVersion()));

				return new SqlCursorLoader(
						Controller.getAppContext(),
						query,
						DatabaseHelper.getDatabase().getDatabase()
				);
			}
			// subvenues of the first venue
			case 1235234: {
				// Index 0 is the current venue, which the constructor placed there.
				return venues.get(0).buildSubvenuesLoader(Controller.getContext());
			}
		}
		return null;
	}

	@Override
	public void locate(final GoogleMap host) {
		// no venue, do nothing
		if (null == this.currentVenue) {
			return;
		}

		final String address = buildAddress();
		// Only url is used; if it is non-null, the overlay is added on the main thread whether or
		// not the result came from cache.
		MapTileDownloader.download(this.context,
				address,
				new ResponseHandler() {
					@Override
					public void handle(
							boolean isSuccess,
							final String url,
							boolean isFromCache) {
						if (url != null) {
							AndroidUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									MapTiles.createFileOverlay(host, url);
								}
							});
						}
					}
				}
		);
	}

	@Override
	public LatLng getLocation() {
		return this.location;
	}
	@Override
	public void attachLoaders(final Activity a) {
		// LoaderManager needs a FragmentActivity, and initLoader reuses an existing loader with
		// the same id instead of starting a new one.
		if (null != this.currentVenue && a instanceof FragmentActivity) {
			final FragmentActivity activity = (FragmentActivity) a;

			// start loaders
			LoaderManager.getInstance(activity).initLoader(
					1235233, null, this);
			LoaderManager.getInstance(activity).initLoader(
					1235234, null, this);
		}
	}

	/**
	 * Get the map zoom level (if available)
	 */
	@Override
	public float getZoom() {
		return zoom;
	}

	@Override
	public void onLoadFinished(
			final Loader<Cursor> loader,
			final Cursor data) {
		switch (loader.getId()) {
			case 1235233: {
				// Location and zoom are updated before the sink is told to reload, so getLocation
				// and getZoom return the new values.
				handleLocation(data);
				// notify the sink
				sink.onReload();
				break;
			}
			case 1235234: {
				handleVenues(data);
			}
		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
	}

}
