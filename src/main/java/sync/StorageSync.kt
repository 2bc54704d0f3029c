package sync

import com.pritelor.core.model.AppInfoProvider
import datastore.DataManager
import kotlinx.coroutines.CoroutineScope

/**
 * The schedule store with what syncing it depends on: the current event, the cache policy and the
 * clock.
 */
class StorageSync(
    val coroutineScope: CoroutineScope,
    val storage: DataManager,
    val appInfoProvider: AppInfoProvider,
    val cacheConfig: CacheConfig,
    val clock: () -> Long
)
