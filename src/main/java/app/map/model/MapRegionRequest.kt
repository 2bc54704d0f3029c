package app.map.model

/**
 * Asks for the map region with the given id.
 */
data class MapRegionRequest(val id: Long)
