package app.location

import android.annotation.SuppressLint
import app.location2.LocationResult2
import app.location2.LocationSample
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.selbero.azimov.Controller
import lanbemex.LanbeMexConfig
import errors.LocationErrorType
import errors.TypedError
import lt.h_2
import lt.i_2
import ml.b_2
import ml.d_2

/**
 * GPS Location Provider
 */
@SuppressLint("MissingPermission")
class GpsLocationProvider constructor(val config: LanbeMexConfig) : LocationProvider {

    /**
     * No permission check is made here, so location permission must already be granted. Built once
     * on first read and shared.
     */
    private val locationStreamLazy:
            Lazy<h_2<LocationResult2>> = lazy(
        {
            h_2.w<LocationResult2>(
                {
                    requestLocationUpdates(this, it)
                },
                lt.a_2.BUFFER
            ).H0(ot.a_2.a())
        }
    )

    companion object {
        private fun requestLocationUpdates(
            inProgress: GpsLocationProvider,
            emitter: i_2<LocationResult2>
        ) {
            val locationRequest = LocationRequest.b().apply {
                w1(100)
                // refreshInterval is in seconds and is scaled to milliseconds here, so 5 becomes
                // 5000.
                v1(inProgress.config.refreshInterval * 1000)
                u1(1000L)
            }

            val client =
                d_2.a(Controller.getInstance())
            // If d_2.a gave no client, client?.x yields null and the check below ends the stream
            // with one error.
            val result = client?.x(locationRequest,
                object : b_2() {
                    override fun b(locationResult: LocationResult?) {
                        // Cancellation is only noticed when a result arrives. The callback is then
                        // passed to client.v and nothing is emitted.
                        if (emitter.isCancelled) {
                            client?.v(this)
                        } else {
                            // A null result or null lastLocation emits GPS_LOCATION_NOT_FOUND but
                            // leaves the stream open.
                            if (locationResult != null && locationResult.lastLocation != null) {
                                emitter.onNext(
                                    LocationResult2.LocationSuccess(
                                        LocationSample(
                                            locationResult.lastLocation,
                                            level = null,
                                            source = LocationSource.GPS
                                        )
                                    )
                                )
                            } else {
                                emitter.onNext(
                                    LocationResult2.LocationError(
                                        TypedError(
                                            LocationErrorType.GPS_LOCATION_NOT_FOUND
                                        )
                                    )
                                )
                            }
                        }
                    }

                    override fun a(availability: LocationAvailability) {
                    }

                }, null)

            // onComplete is called only on this path. Otherwise the stream stays open until it is
            // cancelled.
            if (result == null)
                emitter.apply {
                    onNext(
                        LocationResult2.LocationError(
                            TypedError(
                                LocationErrorType.GPS_LOCATION_NOT_FOUND
                            )
                        )
                    )
                    onComplete()
                }
        }
    }

    override val locationStream: h_2<LocationResult2> by locationStreamLazy
}
