package app.map

import app.map.local.LocalTelroLinDataSource
import app.map.model.MapProject
import app.map.remote.RemoteTelroLinDataSource
import io.reactivex.Single as z_2

class TelroLinRepositoryImpl(
    private val localTelroLinDataSource: LocalTelroLinDataSource,
    private val remoteTelroLinDataSource: RemoteTelroLinDataSource
) : TelroLinRepository {

    override fun load(mapProject: MapProject): z_2<TelroLinResult> {
        // A project without a local id is never looked up locally and goes straight to the remote
        // fetch by project.
        return if (mapProject.localId == null) {
            remoteTelroLinDataSource.fetchByProject(mapProject)
                .onErrorResumeNext { z_2.just(TelroLinResult.Error(it)) }
        } else {
            // Falls back to the remote source when the local one fails
            localTelroLinDataSource.load(mapProject)
                .onErrorResumeNext {
                    // An error from the remote fallback becomes TelroLinResult.Error.
                    remoteTelroLinDataSource.load(mapProject)
                        .onErrorResumeNext { error -> z_2.just(TelroLinResult.Error(error)) }
                }
        }
    }

}
