// Stand-in for the indoor navigation engine's trackers and controllers (an engine that no file holds):
// with no indoor map data, it tracks no position and plans no route.
package navigation

import analytics.AnalyticsTrackUseCase
import app.map.MapRegionRepository
import app.map.TelroLinRepository
import app.venue.VenueSource
import io.reactivex.Single

interface LocationTracker

interface NavigationController

interface RouteController

class TrackingOptions

internal class DefaultLocationTracker(
    mapRegionRepository: MapRegionRepository,
    telroLinRepository: TelroLinRepository,
    options: TrackingOptions
) : LocationTracker

class DefaultNavigationController(
    venueRepository: VenueSource,
    analyticsTrackUseCase: AnalyticsTrackUseCase
) : NavigationController

class DefaultRouteController(
    venueRepository: VenueSource,
    venueMapper: (Long) -> Single<Long>,
    positionTracker: LocationTracker
) : RouteController
