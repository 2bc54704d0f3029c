package dto

/**
 * Asks for the venues of one map region, by the region's serial.
 */
data class MapRegionDTO(val id: Long)
