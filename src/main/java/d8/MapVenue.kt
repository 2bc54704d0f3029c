package d8

import com.selbero.azimov.model.DataObject

/**
 * A venue as the indoor map shows it: its serial, name, address and subtitle, and the object whose
 * favourite it is, if any.
 */
data class MapVenue(
    val venueId: Long,
    val name: String?,
    val address: String?,
    val subtitle: String?,
    val dataObject: DataObject?
)
