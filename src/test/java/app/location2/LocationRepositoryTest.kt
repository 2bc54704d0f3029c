package app.location2

import android.location.Location
import app.location.LocationProvider
import app.location.LocationSourceType
import errors.ErrorType
import errors.TypedError
import io.reactivex.Flowable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Proxy
import lanbemex.LanbeMexConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationRepositoryTest {

    private val beacon = PublishProcessor.create<LocationResult2>()
    private val gps = PublishProcessor.create<LocationResult2>()

    @Before
    fun runIoWorkInPlace() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    @After
    fun restoreSchedulers() = RxJavaPlugins.reset()

    private fun provider(stream: Flowable<LocationResult2>) = object : LocationProvider {
        override val locationStream = stream
    }

    private val capabilities = object : LocationCapabilities {
        override fun isBluetoothEnabled() = true
        override fun hasFineLocationPermission() = true
        override fun isBluetoothSupported() = true
        override fun isLocationServicesEnabled() = true
        override fun isBeaconEnabled() = true
        override fun isInternetEnabled() = true
    }

    private fun config(beaconEnabled: Boolean = true, cacheSeconds: Long = 30, gapSeconds: Long = 10) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LanbeMexConfig::class.java)) { _, method, _ ->
            when (method.name) {
                "isBeaconLocationEnabled" -> beaconEnabled
                "isGpsLocationEnabled" -> true
                "getLastLocationExpiry" -> cacheSeconds
                "getGpsFallbackPeriod" -> gapSeconds
                else -> throw UnsupportedOperationException(method.name)
            }
        } as LanbeMexConfig

    private fun repository(config: LanbeMexConfig = config()) =
        LocationRepository(provider(beacon), provider(gps), capabilities, config)

    private fun fix(source: LocationSourceType, time: Long, latitude: Double = 1.0) =
        LocationResult2.LocationSuccess(LocationSample(Location("").apply {
            this.latitude = latitude
            this.time = time
        }, 1, source))

    private fun error(type: ErrorType) = LocationResult2.LocationError(TypedError(type))

    @Test
    fun aBeaconFixHoldsUntilGpsIsNewerByMoreThanTheGap() {
        val now = System.currentTimeMillis()
        val beaconFix = fix(LocationSourceType.BEACON, now)
        val closeGps = fix(LocationSourceType.GPS, now + 5_000, latitude = 2.0)
        val laterGps = fix(LocationSourceType.GPS, now + 12_000, latitude = 3.0)
        val observer = repository().getLocations().test()

        beacon.onNext(beaconFix)
        gps.onNext(closeGps)
        gps.onNext(laterGps)

        observer.assertValues(beaconFix, laterGps)
    }

    @Test
    fun anErrorKeepsARecentFixAndBecomesNoLocationOnceItIsStale() {
        val now = System.currentTimeMillis()
        val recent = fix(LocationSourceType.GPS, now - 20_000)
        val stale = fix(LocationSourceType.GPS, now - 40_000, latitude = 2.0)

        val keeping = repository().getLocations().test()
        gps.onNext(recent)
        beacon.onNext(error(ErrorType.BEACON_LOCATION_NOT_FOUND))
        keeping.assertValues(recent)
        keeping.dispose()

        val dropping = repository().getLocations().test()
        gps.onNext(stale)
        beacon.onNext(error(ErrorType.BEACON_LOCATION_NOT_FOUND))
        assertEquals(ErrorType.NO_LOCATION, (dropping.values()[1] as LocationResult2.LocationError).error.type)
    }

    @Test
    fun aMissingBeaconFallsBackToTheFirstGpsResult() {
        val gpsFix = fix(LocationSourceType.GPS, 1L)

        val disabled = repository(config(beaconEnabled = false)).getLocation().test()
        gps.onNext(error(ErrorType.GPS_DATA_SOURCE_DISABLED))
        gps.onNext(gpsFix)
        disabled.assertValue(gpsFix)

        val notFound = repository().getLocation().test()
        beacon.onNext(error(ErrorType.BEACON_LOCATION_NOT_FOUND))
        gps.onComplete()
        assertEquals(ErrorType.GPS_LOCATION_NOT_FOUND, (notFound.values().single() as LocationResult2.LocationError).error.type)
    }
}
