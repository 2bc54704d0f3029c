// Stand-in for the indoor navigation engine's map data store (an engine that no file holds): it holds
// no indoor map project, so every load fails.
package mapdata

import app.map.TelroLinResult
import app.map.local.LocalTelroLinDataSource
import app.map.model.MapProject
import io.reactivex.Single

class Tracker : LocalTelroLinDataSource {
    override fun load(mapProject: MapProject): Single<TelroLinResult> =
        Single.error(NoSuchElementException("No indoor map project is stored"))
}
