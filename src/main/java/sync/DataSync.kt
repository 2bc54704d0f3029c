package sync

import app.scheduledb.DatabaseStats
import data.DatabaseService
import dataimport.CopyProgress
import datastore.DataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import network.access.NetworkAccess
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps a store's databases up to date from a database service: a database is downloaded and
 * imported when it is forced, or when the last sync of it is older than the cache expiry.
 */
class DataSync(
    private val coroutineScope: CoroutineScope,
    private val storage: DataManager,
    private val service: DatabaseService,
    private val networkAccess: NetworkAccess,
    private val cacheConfig: CacheConfig,
    private val clock: () -> Long
) {
    /**
     * The source to sync, the network request of an earlier attempt, and whether to sync even
     * when the database is fresh.
     */
    data class Request(val sourceId: String, val previousRequest: NetworkAccess.Request?, val force: Boolean = false)

    private val lastSyncs = ConcurrentHashMap<String, Long>()
    private val running = AtomicInteger()

    /** Whether a sync is running. */
    fun isLoading(): Boolean = running.get() > 0

    fun execute(request: Request): Flow<CopyProgress> = flow {
        running.incrementAndGet()
        try {
            sync(request)
        } finally {
            running.decrementAndGet()
        }
    }

    private suspend fun FlowCollector<CopyProgress>.sync(request: Request) {
        val last = lastSyncs[request.sourceId]
        val now = clock()
        if (!request.force && last != null && now - last < cacheConfig.cacheExpiry().toMillis()) return
        val data = service.download(request.sourceId) ?: return
        emitAll(
            storage.importDatabase(
                DataManager.Operation.ImportRequest(data, request.sourceId, DatabaseStats(rowCount = 0))
            ).onCompletion { if (it == null) lastSyncs[request.sourceId] = clock() }
        )
    }
}
