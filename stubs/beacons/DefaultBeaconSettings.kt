// Stand-in for the indoor navigation engine's map server access (an engine and a server that can't be
// had): there is no indoor map server, so every fetch fails.
package beacons

import app.map.TelroLinResult
import app.map.model.MapProject
import app.map.remote.RemoteTelroLinDataSource
import io.reactivex.Single
import java.io.IOException

class DefaultBeaconSettings : RemoteTelroLinDataSource {
    override fun load(mapProject: MapProject): Single<TelroLinResult> =
        Single.error(IOException("No indoor map server"))

    override fun fetchByProject(mapProject: MapProject): Single<TelroLinResult> = load(mapProject)
}
