package app.location

import app.location2.LocationResult2
import lt.h_2

/**
 * Location Provider
 */
interface LocationProvider {

    /**
     * Both successes and failures arrive as LocationResult2 values on this stream.
     */
    val locationStream: h_2<LocationResult2>
}
