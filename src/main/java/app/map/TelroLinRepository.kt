package app.map

import app.map.model.MapProject
import lt.z_2

interface TelroLinRepository {
    /**
     * Implementations report failures as a TelroLinResult.Error value.
     */
    fun load(mapProject: MapProject): z_2<TelroLinResult>
}
