/*
 * Maps a venue serial to its map region serial as a Single, and does the lookup when the Single is
 * subscribed.
 */
package app.map

import lanbemex.EmitterUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter

internal open class VenueSerialMapper : (Long) -> Single<Long> {

    private fun emitRegionSerial(venueSerial: Long, source: SingleEmitter<Long>) {
        val regionSerialForVenue = com.selbero.azimov.model.MapRegion.getMapRegionSerialForVenue(venueSerial)
        // Only positive serials count as found; zero or a negative serial goes to emitNotFound.
        if (regionSerialForVenue > 0) {
            source.onSuccess(regionSerialForVenue)
        } else {
            EmitterUtils.emitNotFound(source, IllegalArgumentException("No MapRegion found with given venue serial"))
        }
    }

    open fun getRegionIdForVenue(venueSerial: Long): Single<Long> = Single.create(
        { emitRegionSerial(venueSerial, it) }
    )

    /**
     * Delegates to the open getRegionIdForVenue, so a subclass that overrides it also changes
     * invoke.
     */
    override fun invoke(venueSerial: Long): Single<Long> {
        return getRegionIdForVenue(venueSerial)
    }
}
