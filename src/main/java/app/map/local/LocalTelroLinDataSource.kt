package app.map.local

import app.map.TelroLinResult
import app.map.model.MapProject
import io.reactivex.Single

/**
 * The indoor map projects stored on the device.
 */
interface LocalTelroLinDataSource {
    fun load(mapProject: MapProject): Single<TelroLinResult>
}
