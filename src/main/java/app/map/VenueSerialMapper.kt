package app.map

import com.selbero.azimov.model.Database
import lanbemex.EmitterUtils
import lt.a0_2
import lt.z_2

internal open class VenueSerialMapper : (Long) -> z_2<Long> {

    private fun emitRegionSerial(venueSerial: Long, source: a0_2<Long>) {
        val regionSerialForVenue = Database.getMapRegionSerialForVenue(venueSerial)
        // Zero or negative serials mean no region and are emitted as not-found.
        if (regionSerialForVenue > 0) {
            source.onSuccess(regionSerialForVenue)
        } else {
            EmitterUtils.emitNotFound(source, IllegalArgumentException("No MapRegion found with given venue serial"))
        }
    }

    open fun getRegionIdForVenue(venueSerial: Long): z_2<Long> = z_2.e(
        { emitRegionSerial(venueSerial, it) }
    )

    /**
     * Delegates so that subclasses overriding getRegionIdForVenue also change invoke.
     */
    override fun invoke(venueSerial: Long): z_2<Long> {
        return getRegionIdForVenue(venueSerial)
    }
}
