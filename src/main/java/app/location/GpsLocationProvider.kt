/*
 * Streams fused-provider GPS fixes as LocationResult2 values. The stream object is built once per
 * provider. Each subscription registers a high-accuracy request on the main thread and emits a
 * success for every fix that has a last location, or an error value otherwise. Its callback is
 * removed when the subscriber cancels. Only when no update request could be made does the stream
 * complete, after emitting one error value.
 */
package app.location

import android.annotation.SuppressLint
import app.location2.LocationResult2
import app.location2.LocationSample
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.selbero.azimov.Controller
import lanbemex.LanbeMexConfig
import errors.ErrorType
import errors.TypedError
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices

/**
 * GPS Location Provider
 */
@SuppressLint("MissingPermission")
class GpsLocationProvider constructor(val config: LanbeMexConfig) : LocationProvider {

    private val locationStreamLazy:
            Lazy<Flowable<LocationResult2>> = lazy(
        {
            // BUFFER keeps every value until the subscriber takes it. subscribeOn(mainThread) runs
            // the registration on the main thread, and because a null looper is passed below,
            // callbacks arrive on that thread's looper.
            Flowable.create<LocationResult2>(
                {
                    requestLocationUpdates(this, it)
                },
                io.reactivex.BackpressureStrategy.BUFFER
            ).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        }
    )

    companion object {
        private fun requestLocationUpdates(
            inProgress: GpsLocationProvider,
            emitter: FlowableEmitter<LocationResult2>
        ) {
            val locationRequest = LocationRequest.create().apply {
                setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                // findMeFrequency is in seconds and is converted here to milliseconds: 15 gives
                // 15,000 ms between updates. The 1000 ms fastest interval still lets updates
                // arrive as often as once a second.
                setInterval(inProgress.config.findMeFrequency * 1000)
                setFastestInterval(1000L)
            }

            val client =
                LocationServices.getFusedLocationProviderClient(Controller.instance)
            // If LocationServices gave no client, client?.requestLocationUpdates yields null and the
            // check below ends the stream with one error.
            val result = client?.requestLocationUpdates(locationRequest,
                object : LocationCallback() {
                    init {
                        // This is set in init so that cancelling the subscription removes this
                        // exact callback object.
                        emitter.setCancellable { client?.removeLocationUpdates(this) }
                    }

                    override fun onLocationResult(locationResult: LocationResult) {
                        // Cancellation also removes the callback. A result arriving after it is
                        // cancelled is passed to client.v and nothing is emitted.
                        if (emitter.isCancelled) {
                            client?.removeLocationUpdates(this)
                        } else {
                            // A result without a last location becomes an error value, which
                            // leaves the stream open for the next update.
                            if (locationResult != null && locationResult.lastLocation != null) {
                                emitter.onNext(
                                    LocationResult2.LocationSuccess(
                                        LocationSample(
                                            locationResult.lastLocation!!,
                                            level = null,
                                            source = LocationSourceType.GPS
                                        )
                                    )
                                )
                            } else {
                                emitter.onNext(
                                    LocationResult2.LocationError(
                                        TypedError(
                                            ErrorType.GPS_LOCATION_NOT_FOUND
                                        )
                                    )
                                )
                            }
                        }
                    }

                    // Availability changes are ignored and emit nothing.
                    override fun onLocationAvailability(availability: LocationAvailability) {
                    }

                }, null)

            // This is the only path on which the stream completes.
            if (result == null)
                emitter.apply {
                    onNext(
                        LocationResult2.LocationError(
                            TypedError(
                                ErrorType.GPS_LOCATION_NOT_FOUND
                            )
                        )
                    )
                    onComplete()
                }
        }
    }

    override val locationStream: Flowable<LocationResult2> by locationStreamLazy
}
