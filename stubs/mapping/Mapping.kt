// Stand-in for the indoor navigation engine's map session and renderer (an engine that no file holds):
// it answers as an engine with no indoor map data would: every venue's map fails to load.
package mapping

import app.location2.LocationSource
import app.venue.VenueSource
import io.reactivex.Single
import lanbemex.LanbeMexConfig

interface MapSession {
    /** The indoor map data that shows the venue. */
    fun loadMap(venueSerial: Long): Single<Any>
}

interface MapRenderer

class DefaultMapSession(venueSource: VenueSource) : MapSession {
    override fun loadMap(venueSerial: Long): Single<Any> =
        Single.error(IllegalArgumentException("No indoor map data for venue $venueSerial"))
}

class DefaultMapRenderer(config: LanbeMexConfig, locationSource: LocationSource) : MapRenderer
