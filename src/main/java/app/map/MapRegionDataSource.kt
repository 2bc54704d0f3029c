/*
 * Loads one map region by id from a database cursor and emits it through a Single that runs the
 * query when subscribed. queryRegion reads only the first row and closes the cursor through use. A
 * missing row or tiles_url becomes an error.
 */
package app.map

import app.map.model.MapRegionRequest
import app.util.LogUtil
import lanbemex.EmitterUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.exceptions.UndeliverableException

internal class MapRegionDataSource : MapRegionRepository {

    companion object MarkerHolder

    private fun queryRegion(mapRegion: MapRegionRequest, source: SingleEmitter<MapRegion>) {
        com.selbero.azimov.model.MapRegion.getMapRegionCursor(mapRegion.id).use { c ->
            var tilesUrl: String? = null
            val centreIds = ArrayList<String>()
            if (c.moveToNext()) {
                // A value "a,b" gives [a, b], a null value gives a list with one empty string, and
                // a missing column leaves the list empty.
                c.getColumnIndex("deep_map_centre_id").takeIf { it >= 0 }?.let { idx ->
                    centreIds.addAll((if (!c.isNull(idx)) c.getString(idx) else "").split(","))
                }

                c.getColumnIndex("tiles_url").takeIf { it >= 0 }?.let { idx ->
                    tilesUrl = c.getString(idx)
                }
            }
            // A null tilesUrl covers three cases: no row, no tiles_url column, or a null value in
            // that column.
            if (tilesUrl == null) {
                EmitterUtils.emitError(source, IllegalArgumentException("No MapRegion found with given arguments"))
            } else {
                try {
                    source.onSuccess(MapRegion(mapRegion.id, tilesUrl.toString(), centreIds))
                } catch (e: UndeliverableException) {
                    LogUtil.logWarning(
                        "DefaultMapRegionDataSource",
                        "Exception thrown after source disposed: ${e.message}"
                    )
                }
            }
        }
    }

    override fun getMapRegion(mapRegion: MapRegionRequest): Single<MapRegion> {
        return Single.create(
            { emitter ->
                queryRegion(mapRegion, emitter)
            }
        )
    }
}
