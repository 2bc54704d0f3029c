package dto

/**
 * Asks for one venue by its serial.
 */
data class VenueSerialDTO(val serial: Long)
