/*
 * Base map screen that sets up a Google map and centres it on a location supplied by a subclass
 * presenter. When the activity is created, it parses a venue serial from the navigation data, asks
 * the subclass for its presenter, and then queues the scroll, zoom and my-location settings. Every
 * map operation goes through getMapAsync, so it runs once the map is ready rather than at the
 * moment of the call. Navigation data is read lazily from the "navigation" Uri argument and then
 * cached. As a navigation host it reports the slave link mode and never consumes back presses.
 */
package app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.model.Venue;

import app.social.types.LinkMode;

import app.interfaces.MapPresenter;
import app.navigation.NavigationHost;

import app.events2.Nav;
import app.permissions.PermissionRequester;

import app.util.LogUtil;

import app.map.Clusterer;

import java.util.function.Consumer;

/**
 * Fragment that implements that UI for displaying a simple google map.
 * <p>
 * The map will have your location displayed if you have enabled location settings/permissions.
 */
public abstract class BasicMapFragment extends SupportMapFragment implements
    NavigationHost
{
    /**
     * The missing-permission lint check is suppressed because enabling my-location is queued only
     * after anyGranted confirms fine or coarse location.
     */
    @SuppressLint("MissingPermission")
    private void setupMap()
    {
        applyScrollSetting();
        applyZoomSetting();

        if(locationPermissions.anyGranted())
        {
            // enable location on the map if we have permission
            getMapAsync(BasicMapFragment::enableMyLocation);
        }
    }

    private void loadVenueFromArgs()
    {
        try
        {
            // The serial arrives as a string. A non-numeric value throws NumberFormatException,
            // which is only logged and leaves venue unset.
            final long venueSerial = Long.valueOf(getNavigation().getSerial());

            // If clicked on map presenter
            if(venueSerial > 0)
            {
                // Zero or negative serials are ignored, so venue stays null unless a positive
                // serial was passed.
                this.venue = new Venue(venueSerial);
            }
        }
        catch(NumberFormatException ex)
        {
            LogUtil.logDebug("BasicMapFragment", "getVenueFromArgs");
        }
    }

    private static void enableMyLocation(GoogleMap googleMap)
    {
        googleMap.setMyLocationEnabled(true);
    }

    private void moveCameraToLocation(GoogleMap googleMap)
    {
        // Nothing moves when the presenter has no location. Otherwise the camera jumps, without
        // animation, to that point at the presenter's zoom level.
        final LatLng location = getLocation();
        if(location != null)
        {
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(location, mapPresenter.getZoom())
            );
        }
    }

    private void setScrollGestures(GoogleMap googleMap)
    {
        googleMap.getUiSettings().setScrollGesturesEnabled(scrollEnabled);
    }

    private void setZoomGestures(GoogleMap googleMap)
    {
        googleMap.getUiSettings().setZoomGesturesEnabled(zoomEnabled);
    }

    private void applyScrollSetting()
    {
        getMapAsync(this::setScrollGestures);
    }

    private void applyZoomSetting()
    {
        getMapAsync(this::setZoomGestures);
    }

    public void refreshCamera()
    {
        getMapAsync(this::moveCameraToLocation);
    }

    /**
     * Hands the markers of the map to the action once the map is ready.
     */
    protected void withClusterer(Consumer<Clusterer> action)
    {
        // A new Clusterer is built around the ready map on each call rather than being kept in a
        // field.
        getMapAsync(googleMap -> action.accept(new Clusterer(googleMap)));
    }

    /***********************************************************************************************
     * Instance variables
     **********************************************************************************************/

    protected MapPresenter mapPresenter;
    protected Venue venue;
    /**
     * Both gesture flags default to enabled and are read only when the queued map callbacks run.
     */
    private boolean scrollEnabled = true;
    private boolean zoomEnabled = true;

    private Nav navigation;
    /**
     * Either fine or coarse location is enough to pass the anyGranted check in setupMap.
     */
    private PermissionRequester locationPermissions = new PermissionRequester(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);

    /***********************************************************************************************
     * Life cycle methods
     **********************************************************************************************/

    /**
     * Override to create the map presenter for this fragment.
     * */
    abstract protected MapPresenter createPresenter();

    /**
     * Get the location that the map should be centered on.
     * */
    protected LatLng getLocation()
    {
        return mapPresenter.getLocation();
    }

    public Nav getNavigation()
    {
        // The Uri is parsed once and then cached. While there are no arguments or no "navigation"
        // Uri the field stays null, so each later call tries the lookup again.
        if(null == navigation)
        {
            final Bundle args = getArguments();
            if(null != args)
            {
                Uri uri = args.getParcelable("navigation");
                if(uri != null)
                {
                    navigation = new Nav(uri);
                }
            }
        }

        return navigation;
    }

    public Nav navigation()
    {
        return getNavigation();
    }

    @Override
    public CharSequence getTitle()
    {
        return getNavigation().getTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        loadVenueFromArgs();
        // Order matters here. The venue field is set before the subclass createPresenter runs, and
        // mapPresenter exists before setupMap, refreshCamera or getLocation can use it.
        mapPresenter = createPresenter();
        setupMap();
    }

    /***********************************************************************************************
     * NavigationHost
     **********************************************************************************************/

    @Override
    public LinkMode getLinkMode()
    {
        // Map screens always report the slave mode, and setLinkMode ignores changes, so this value
        // never changes.
        return LinkMode.SLAVE;
    }

    @Override
    public void setLinkMode(LinkMode linkMode)
    {
        // unused
    }


    public boolean isFullScreen()
    {
        return false;
    }

    @Override
    public Context getAppContext()
    {
        return null;
    }

    @Override
    public boolean handleBackPressed()
    {
        return false;
    }
}
