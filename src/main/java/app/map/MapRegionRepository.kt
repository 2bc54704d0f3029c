/*
 * Contract for loading the map region for a request as a Single.
 */
package app.map

import app.map.model.MapRegionRequest
import io.reactivex.Single

internal interface MapRegionRepository {
    fun getMapRegion(mapRegion: MapRegionRequest): Single<MapRegion>
}
