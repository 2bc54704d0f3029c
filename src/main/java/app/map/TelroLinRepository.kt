package app.map

import app.map.model.MapProject
import io.reactivex.Single

interface TelroLinRepository {
    /**
     * Implementations report failures as a TelroLinResult.Error value.
     */
    fun load(mapProject: MapProject): Single<TelroLinResult>
}
