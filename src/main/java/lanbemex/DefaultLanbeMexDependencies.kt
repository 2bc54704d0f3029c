/*
 * Assembles the LanbeMex service graph from a config and an analytics use case. Every property is
 * a lazy delegate, so each object is built on first read and then reused by this instance, and
 * declaration order does not matter. Several services share instances: venueStore feeds the
 * navigation controller, route controller and map session, routeController gets the same
 * locationTracker that is exposed publicly, and mapRenderer reads routePlanner.
 */
package lanbemex

import mapping.DefaultMapRenderer
import mapping.DefaultMapSession
import mapping.MapRenderer
import mapping.MapSession
import app.location.BeaconLocationProvider
import app.location.GpsLocationProvider
import app.location2.DeviceLocationCapabilities
import app.location2.LocationRepository
import app.location2.LocationSource
import app.map.TelroLinRepository
import app.map.TelroLinRepositoryImpl
import app.map.MapRegionDataSource
import app.map.MapRegionRepository
import app.map.VenueSerialMapper
import app.venue.VenueRepository
import app.venue.VenueSource
import com.hdm_i.dm.android.mapsdk.MapView
import directions.DefaultNavigationDirectionFactory
import directions.NavigationDirectionFactory
import analytics.AnalyticsTrackUseCase
import app.map.local.LocalTelroLinDataSource
import mapdata.Tracker
import app.map.remote.RemoteTelroLinDataSource
import beacons.DefaultBeaconSettings
import navigation.DefaultLocationTracker
import navigation.DefaultNavigationController
import navigation.DefaultRouteController
import navigation.LocationTracker
import navigation.NavigationController
import navigation.RouteController
import navigation.TrackingOptions

class DefaultLanbeMexDependencies(
        val config: LanbeMexConfig,
        private val analyticsTrackUseCase: AnalyticsTrackUseCase
    ) : LanbeMexDependencies {

    /**
     * Reading this first also builds mapDataStore and beaconSettings, because their lazy delegates
     * run when they are passed here.
     */
    val locationStore: TelroLinRepository by lazy {
        TelroLinRepositoryImpl(mapDataStore, beaconSettings)
    }

    val mapDataStore: LocalTelroLinDataSource by lazy { Tracker() }

    val beaconSettings: RemoteTelroLinDataSource by lazy { DefaultBeaconSettings() }

    val venueStore: VenueSource by lazy { VenueRepository() }

    internal val sessionStore: MapRegionRepository by lazy { MapRegionDataSource() }

    /**
     * Combines the region store and locationStore with a new TrackingOptions(). The tracker built
     * here is the same one routeController uses.
     */
    override val locationTracker: LocationTracker by lazy {
        DefaultLocationTracker(
            mapRegionRepository = sessionStore,
            telroLinRepository = locationStore,
            options = TrackingOptions()
        )
    }

    override val navigationController: NavigationController by lazy {
        DefaultNavigationController(
            venueRepository = venueStore,
            analyticsTrackUseCase = analyticsTrackUseCase
        )
    }

    /**
     * Reads locationTracker instead of building its own, so both properties refer to one tracker
     * object.
     */
    override val routeController: RouteController by lazy {
        DefaultRouteController(
            venueRepository = venueStore,
            venueMapper = VenueSerialMapper(),
            positionTracker = locationTracker
        )
    }

    /**
     * Builds new beacon and GPS providers from the same config. mapRenderer depends on this, so
     * the first read of mapRenderer builds this whole location chain.
     */
    override val routePlanner: LocationSource by lazy {
        LocationRepository(
            beaconDataSource = BeaconLocationProvider(config),
            gpsDataSource = GpsLocationProvider(config),
            locationPermissionHelper = DeviceLocationCapabilities(),
            config = config
        )
    }

    override val mapRenderer: MapRenderer by lazy {
        DefaultMapRenderer(config, routePlanner)
    }

    override val venueRepository: NavigationDirectionFactory by lazy {
        DefaultNavigationDirectionFactory(config)
    }

    override val mapSession: MapSession by lazy {
        DefaultMapSession(venueStore)
    }

    /**
     * Calls a static setter on MapView, so it affects MapView as a whole and not any service held
     * here.
     */
    fun enableMultiInstanceMap() {
        MapView.setUseMultiInstance(true)
    }

}
