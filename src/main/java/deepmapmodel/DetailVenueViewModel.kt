package deepmapmodel

/**
 * Asks the venue section's presenter for the indoor map of a venue, by its serial.
 */
data class DetailVenueViewModel(val venueSerial: Long, val isRefresh: Boolean)
