/*
 * Holds a map region's id, tile URL and centre ids.
 */
package app.map

internal data class MapRegion(
    val id: Long,
    val tilesUrl: String,
    val centerIds: List<String>
)
