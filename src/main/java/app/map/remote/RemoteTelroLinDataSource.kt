package app.map.remote

import app.map.TelroLinResult
import app.map.model.MapProject
import io.reactivex.Single

/**
 * The indoor map projects of the map server: load fetches a project stored on the device anew,
 * fetchByProject one that has no stored copy.
 */
interface RemoteTelroLinDataSource {
    fun load(mapProject: MapProject): Single<TelroLinResult>

    fun fetchByProject(mapProject: MapProject): Single<TelroLinResult>
}
