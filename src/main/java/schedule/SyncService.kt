package schedule

import app.scheduledb.ScheduleDatabaseAssetUseCase
import app.util.LogUtil
import data.Downloader
import datastore.DataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.count
import kotlinx.coroutines.launch
import sync.DataSync
import java.time.Duration

/**
 * The schedule database's sources: the download service (through the sync), and the bundled copy
 * when no download comes.
 */
class SyncService(
    private val storage: DataManager,
    private val downloader: Downloader,
    private val assetLoader: ScheduleDatabaseAssetUseCase,
    private val eventSync: DataSync
) {
    /**
     * Removes what interrupted downloads and imports left behind.
     */
    fun cleanUp() {
        downloader.cleanUp()
    }

    /**
     * Syncs the current event's database after the delay, even when it is fresh; without a
     * download, the bundled copy is imported again.
     */
    fun schedule(delay: Duration) {
        val sourceId = storage.getDataSource()?.id ?: return
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            delay(delay.toMillis())
            try {
                val steps = eventSync.execute(DataSync.Request(sourceId, null, force = true)).count()
                if (steps == 0) {
                    assetLoader.copyAsset(sourceId).count()
                }
            } catch (e: Exception) {
                LogUtil.logInfo("SyncService", "sync of $sourceId failed: ${e.message}")
            }
        }
    }
}
