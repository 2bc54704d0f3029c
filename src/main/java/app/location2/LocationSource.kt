/*
 * Declares a one-shot location request and a continuous stream of location results.
 */
package app.location2

import io.reactivex.Observable
import io.reactivex.Single

interface LocationSource {
    fun getLocation(): Single<LocationResult2>

    fun getLocations(): Observable<LocationResult2>
}
