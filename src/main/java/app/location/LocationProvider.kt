/*
 * Common contract for location sources that expose a stream of location results.
 */
package app.location

import app.location2.LocationResult2
import io.reactivex.Flowable

/**
 * Location Provider
 */
interface LocationProvider {

    val locationStream: Flowable<LocationResult2>
}
