/*
 * Holds one location fix with an optional level and the source that produced it. equals and
 * hashCode cover every field, including the Location object. isSameAs compares only level and
 * coordinates, so two samples from different sources or times can describe the same place and
 * still be unequal.
 */
package app.location2

import android.location.Location
import app.location.LocationSourceType

class LocationSample(
    val location: Location,
    val level: Int?,
    val source: LocationSourceType
) {

    fun isSameAs(locationDTO: LocationSample)
            = (this.level == locationDTO.level)
            && (this.location.latitude == locationDTO.location.latitude)
            && (this.location.longitude == locationDTO.location.longitude)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocationSample) return false

        if (location != other.location) return false
        if (level != other.level) return false
        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        var result = location.hashCode()
        // A null level contributes 0 to the hash.
        result = 31 * result + (level?.hashCode() ?: 0)
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return "LocationDTO(location=$location, level=$level, source=$source)"
    }


}
