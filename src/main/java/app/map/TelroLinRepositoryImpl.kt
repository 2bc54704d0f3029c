/*
 * Loads map data for a project without ever letting the Single fail. A project with no localId
 * goes straight to remote fetchByProject. Otherwise the local source is tried first and the remote
 * load is the fallback. Every error ends as TelroLinResult.Error.
 */
package app.map

import app.map.local.LocalTelroLinDataSource
import app.map.model.MapProject
import app.map.remote.RemoteTelroLinDataSource
import io.reactivex.Single

class TelroLinRepositoryImpl(
    private val localTelroLinDataSource: LocalTelroLinDataSource,
    private val remoteTelroLinDataSource: RemoteTelroLinDataSource
) : TelroLinRepository {

    override fun load(mapProject: MapProject): Single<TelroLinResult> {
        // fetchByProject is used here, while the fallback below calls the remote load method
        // instead.
        return if (mapProject.localId == null) {
            remoteTelroLinDataSource.fetchByProject(mapProject)
                .onErrorResumeNext { Single.just(TelroLinResult.Error(it)) }
        } else {
            // Falls back to the remote source when the local one fails
            localTelroLinDataSource.load(mapProject)
                .onErrorResumeNext {
                    // An error from the remote fallback becomes TelroLinResult.Error.
                    remoteTelroLinDataSource.load(mapProject)
                        .onErrorResumeNext { error -> Single.just(TelroLinResult.Error(error)) }
                }
        }
    }

}
