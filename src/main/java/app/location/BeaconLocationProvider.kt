/*
 * Turns stored beacon sightings into a polled location stream. Right after subscription, and then
 * every findMeFrequency seconds, it queries FootFallTracking rows whose pid matches
 * ModelSetup.getEventTitleOrEmpty(). It picks the strongest signal near the newest row and emits
 * it as a beacon location sample. A lookup that finds nothing emits a LocationError value instead,
 * so the stream keeps polling rather than terminating.
 */
package app.location

import android.location.Location
import app.data2.FootFallTracking
import app.data2.LiveBaseModel
import app.location2.LocationResult2
import app.location2.LocationSample
import app.util.DateUtil.DateWrapper
import app.util.LogUtil
import com.selbero.azimov.model.ModelSetup
import lanbemex.LanbeMexConfig
import errors.ErrorType
import errors.TypedError
import io.reactivex.SingleEmitter
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Beacon Location Provider
 */
class BeaconLocationProvider constructor(private val config: LanbeMexConfig) : LocationProvider {

    /**
     * Built on first read and then shared by every subscriber. config.findMeFrequency is passed
     * with TimeUnit.SECONDS.
     */
    private val locationStreamLazy:
            Lazy<Flowable<LocationResult2>> = lazy(
        {
            // startWith(0L) triggers one lookup at once instead of waiting for the first interval.
            // flatMapSingle runs a lookup for each tick and merges the results.
            Flowable.interval(config.findMeFrequency, TimeUnit.SECONDS)
                .startWith(0L)
                .flatMapSingle { createBestLocationSingle() }
        }
    )

    private fun createBestLocationSingle(): Single<LocationResult2> {
        // Read on every call, so a changed config.lastLocationExpiry applies to the next lookup.
        val window = config.lastLocationExpiry
        return Single.create<LocationResult2>({
            emitBestLocation(this, window, it)
        })
    }

    /**
     * sinceTime is in epoch milliseconds. count is a span in seconds measured back from the newest
     * matching row. Returns null when no row matches.
     */
    private fun findBestLocation(sinceTime: Long, count: Int): FootFallTracking? {

        val database = LiveBaseModel.getDatabase3()

        val columns = FootFallTracking.getColumns()

        // Rows come newest first, and the loop below relies on that to stop early.
        val results = database.query(
            "FootFallTracking",
            columns,
            "pid = ? AND timestamp >= ?",
            arrayOf(ModelSetup.getEventTitleOrEmpty(), DateWrapper.of(Date(sinceTime)).toIso8601()),
            null,
            null,
            "timestamp DESC"
        )

        var lastTime = -1L
        var rssi: FootFallTracking? = null

        results.use {
            // Keep the strongest reading within count seconds of the newest one
            while (it.moveToNext()) {
                val current = FootFallTracking(it)

                LogUtil.logDebug("FIND BEST", current.toString())

                // The first row fixes the reference time. For example, with count 30 and the
                // newest row at 100,000 ms, rows down to 70,000 ms are compared, and the first
                // older row ends the scan.
                if (lastTime == -1L) {
                    lastTime = current.timestamp
                } else if ((lastTime - current.timestamp) > count * 1000) {
                    break
                }

                // The comparison is strict, so on equal rssi the earlier, newer row wins.
                if (rssi == null || current.rssi > rssi.rssi) {
                    rssi = current
                }
            }
        }

        return rssi
    }

    companion object {

        private fun emitBestLocation(
            beaconLocationProvider: BeaconLocationProvider,
            window: Long,
            source: SingleEmitter<LocationResult2>
        ) {
            // window is in seconds. With 30, the query looks back 30,000 ms from now, and the same
            // 30 bounds the spread allowed from the newest row.
            val beacon =
                beaconLocationProvider.findBestLocation(Date().time - (window * 1000), window.toInt())

            if (beacon != null) {
                val locationResult = Location("").apply {
                    this.longitude = beacon.longitude
                    this.latitude = beacon.latitude
                    // The row's timestamp becomes the Location time, and the beacon level travels
                    // on the sample.
                    this.time = beacon.timestamp
                }.let { location ->
                    LocationResult2.LocationSuccess(
                        LocationSample(
                            location = location,
                            level = beacon.level,
                            source = LocationSourceType.BEACON
                        )
                    )
                }
                source.onSuccess(locationResult)
            } else {
                // Not-found is delivered through onSuccess, never onError.
                source.onSuccess(
                    LocationResult2.LocationError(
                        TypedError(
                            ErrorType.BEACON_LOCATION_NOT_FOUND
                        )
                    )
                )
            }
        }
    }

    override val locationStream: Flowable<LocationResult2> by locationStreamLazy
}
