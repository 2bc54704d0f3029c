package app.map

import app.map.model.MapRegionRequest
import lt.z_2

internal interface MapRegionRepository {
    /**
     * Emits the region or an error when no region matches.
     */
    fun getMapRegion(mapRegion: MapRegionRequest): z_2<MapRegion>
}
