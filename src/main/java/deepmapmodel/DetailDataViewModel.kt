package deepmapmodel

import android.location.Location

/**
 * What the venue section's indoor map shows: the map data (when new data is set), the venue's
 * feature to select, the favourites to highlight and the user's place.
 */
class DetailDataViewModel(
    val isMapDataSet: Boolean,
    private val mapData: Any?,
    private val featureSerial: String?,
    private val venueHighlights: VenueHighlights? = null,
    private val userLocation: UserLocation? = null
) {
    fun mapData() = mapData

    fun hasFeatureSerial() = featureSerial != null

    fun featureSerial() = featureSerial

    fun venueHighlights() = venueHighlights

    fun userLocation() = userLocation

    class VenueHighlights(val isEnabled: Boolean, private val items: List<Item>) {
        fun items() = items
    }

    class Item(val isFavorite: Boolean, val originalSerial: String)

    class UserLocation(private val location: Location?, private val level: Int?, private val accuracy: Float?) {
        fun location() = location

        fun level() = level

        fun accuracy() = accuracy
    }
}
