/*
 * Combines a beacon provider and a GPS provider into location results. Each source is gated on
 * config flags and device capabilities before anything subscribes to it. getLocation reads the
 * beacon stream, falls back to GPS on beacon not-found or disabled errors, and returns the first
 * outcome. getLocations merges both streams and drops errors other than not-found ones. It then
 * folds the results with pickBetterLocation, so a beacon fix can outlast a GPS fix for a while.
 * Remaining errors are relabelled as NO_LOCATION and repeats are suppressed. Capability checks run
 * when a stream is built, not on each emission.
 */
package app.location2

import app.location.LocationProvider
import app.location.LocationSourceType
import lanbemex.LanbeMexConfig
import errors.ErrorType
import errors.TypedError
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class LocationRepository(
    private val beaconDataSource: LocationProvider,
    private val gpsDataSource: LocationProvider,
    private val locationPermissionHelper: LocationCapabilities,
    private val config: LanbeMexConfig
) : LocationSource {

    //Keeps a previous location on a new error while it is within the configured beacon cache time.
    //Keeps a previous beacon location against a new GPS location unless the GPS one is newer by more than the configured gap.
    private fun pickBetterLocation(
        previousLocationResult: LocationResult2,
        newLocationResult: LocationResult2
    ): LocationResult2 {
        // Only a LocationSuccess can be kept, so an earlier error counts as absent and any new
        // result replaces it.
        val previous = when (previousLocationResult) {
            is LocationResult2.LocationSuccess -> previousLocationResult
            else -> null
        }
        val ongoing = when (newLocationResult) {
            is LocationResult2.LocationSuccess -> newLocationResult
            else -> null
        }

        if (previous == null) {
            return newLocationResult
        }

        // A new error keeps the previous success while its fix time is at most lastLocationExpiry
        // seconds old. For example, with an expiry of 30, a fix 20 s old is kept and one 40 s old
        // lets the error through.
        if (ongoing == null) {
            val isCooled = System.currentTimeMillis() - previous.sample.location.time <=
                TimeUnit.SECONDS.toMillis(config.lastLocationExpiry)
            return if (isCooled) previous else newLocationResult
        }

        // Only a previous beacon fix is protected, so a success from any other previous source is
        // simply replaced.
        if (previous.sample.source != LocationSourceType.BEACON) {
            return newLocationResult
        }

        // A new beacon fix always replaces a previous beacon fix.
        if (ongoing.sample.source != LocationSourceType.GPS) {
            return newLocationResult
        }

        // Fix timestamps are compared, not arrival times. With gpsFallbackPeriod 60, a GPS fix 61
        // s newer than the beacon fix wins, and one 60 s newer or less keeps the beacon.
        val isOlder = ongoing.sample.location.time - previous.sample.location.time >
            TimeUnit.SECONDS.toMillis(config.gpsFallbackPeriod)
        return if (isOlder) ongoing else previous
    }

    /**
     * Reducer for scan; scan passes the first item through unchanged and calls this only from the
     * second item on.
     */
    private fun mergeLocations(previous: LocationResult2, current: LocationResult2): LocationResult2 {
        return pickBetterLocation(previous, current)
    }

    /**
     * Every error that reaches this step becomes NO_LOCATION, so subscribers to getLocations do
     * not see the specific error type.
     */
    private fun mapToNoLocation(result: LocationResult2): LocationResult2 {
        return when (result) {
            is LocationResult2.LocationError -> LocationResult2.LocationError(TypedError(ErrorType.NO_LOCATION))
            else -> result
        }
    }

    /**
     * Successes match on level and coordinates only, ignoring source and time, and errors match on
     * type. distinctUntilChanged uses this, so the same position from a newer fix is not emitted
     * again.
     */
    private fun isSameLocation(previous: LocationResult2, current: LocationResult2): Boolean {
        return if (previous is LocationResult2.LocationSuccess && current is LocationResult2.LocationSuccess) {
            previous.sample.isSameAs(current.sample)
        } else if (previous is LocationResult2.LocationError && current is LocationResult2.LocationError) {
            previous.error.type == current.error.type
        } else {
            false
        }
    }

    /**
     * Only the two beacon-side failures trigger GPS, and other errors such as a missing permission
     * pass through. The first GPS result that is not GPS_DATA_SOURCE_DISABLED is taken. When GPS
     * is disabled its single error is filtered out, the stream completes, and
     * GPS_LOCATION_NOT_FOUND is returned.
     */
    private fun retryWithGps(result: LocationResult2): Single<LocationResult2> {
        return if (result is LocationResult2.LocationError && (
            result.error.type == ErrorType.BEACON_LOCATION_NOT_FOUND ||
                result.error.type == ErrorType.BEACON_DATA_SOURCE_DISABLED
            )
        ) {
            getGpsStream().filter(this::isGpsAvailable)
                .first(LocationResult2.LocationError(TypedError(ErrorType.GPS_LOCATION_NOT_FOUND)))
        } else {
            Single.just(result)
        }
    }

    private fun isGpsAvailable(result: LocationResult2): Boolean {
        return result !is LocationResult2.LocationError ||
            result.error.type != ErrorType.GPS_DATA_SOURCE_DISABLED
    }

    /**
     * Lets successes and the GPS or beacon not-found errors through, and drops every other error
     * before scan, including disabled sources and missing permissions.
     */
    private fun isNotFoundError(result: LocationResult2): Boolean {
        return when (result) {
            is LocationResult2.LocationSuccess -> true
            is LocationResult2.LocationError -> result.error.type == ErrorType.GPS_LOCATION_NOT_FOUND ||
                result.error.type == ErrorType.BEACON_LOCATION_NOT_FOUND
        }
    }

    private fun getBeaconStream(): Observable<LocationResult2> {
        // Checks run in this order, and the first failing one decides the single error emitted.
        // The real beacon stream is subscribed only when all of them pass, and internet is checked
        // here but not for GPS.
        return when {
            !config.isBeaconLocationEnabled -> justError(ErrorType.BEACON_DATA_SOURCE_DISABLED)
            !locationPermissionHelper.isLocationServicesEnabled() -> justError(ErrorType.LOCATION_SERVICES_DISABLED)
            !locationPermissionHelper.hasFineLocationPermission() -> justError(ErrorType.ACCESS_FINE_LOCATION)
            !locationPermissionHelper.isBluetoothSupported() -> justError(ErrorType.BLUETOOTH_NOT_SUPPORTED)
            !locationPermissionHelper.isBeaconEnabled() -> justError(ErrorType.BEACON_DISABLED)
            !locationPermissionHelper.isBluetoothEnabled() -> justError(ErrorType.BLUETOOTH_DISABLED)
            !locationPermissionHelper.isInternetEnabled() -> justError(ErrorType.INTERNET_DISABLED)
            else -> beaconDataSource.locationStream.toObservable()
        }
    }

    private fun getGpsStream(): Observable<LocationResult2> {
        // GPS needs only its config flag, location services and permission, and its results are
        // delivered on the io scheduler.
        return when {
            !config.isGpsLocationEnabled -> justError(ErrorType.GPS_DATA_SOURCE_DISABLED)
            !locationPermissionHelper.isLocationServicesEnabled() -> justError(ErrorType.LOCATION_SERVICES_DISABLED)
            !locationPermissionHelper.hasFineLocationPermission() -> justError(ErrorType.ACCESS_FINE_LOCATION)
            else -> gpsDataSource.locationStream.toObservable().observeOn(Schedulers.io())
        }
    }

    /**
     * Emits one error and then completes, which lets the filter and first calls in callers fall
     * through to their defaults.
     */
    private fun justError(errorType: ErrorType): Observable<LocationResult2> {
        return Observable.just(LocationResult2.LocationError(TypedError(errorType)))
    }

    override fun getLocation(): Single<LocationResult2> {
        // switchMapSingle drops a pending GPS retry when the beacon stream emits again. first ends
        // the chain at the first outcome, and an empty beacon stream yields
        // BEACON_LOCATION_NOT_FOUND.
        return getBeaconStream()
                // Try and retrieve gps location when beacon fails
            .switchMapSingle(this::retryWithGps)
            .first(LocationResult2.LocationError(TypedError(ErrorType.BEACON_LOCATION_NOT_FOUND)))
    }

    override fun getLocations(): Observable<LocationResult2> {
        // merge subscribes to both sources at once, so order of arrival decides which result scan
        // treats as previous.
        return Observable.merge(getBeaconStream(), getGpsStream())
            .filter(this::isNotFoundError)
            .scan(this::mergeLocations)
            .map(this::mapToNoLocation)
            .distinctUntilChanged(this::isSameLocation)
    }
}
