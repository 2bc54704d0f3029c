package dto

/**
 * Asks for one venue by its original serial.
 */
data class VenueDTO(val originalSerial: String)
