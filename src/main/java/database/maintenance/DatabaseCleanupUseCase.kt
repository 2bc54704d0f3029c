/*
 * Deletes database records older than a cutoff for the current app id, in a coroutine on the given
 * scope. The cutoff is now() minus the duration, which defaults to the configured maximum age.
 */
package database.maintenance

import com.pritelor.core.model.AppInfoProvider
import database.DatabaseManager
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DatabaseCleanupUseCase(
    private val scope: CoroutineScope,
    private val databaseManager: DatabaseManager,
    private val appInfoProvider: AppInfoProvider,
    private val config: CleanupConfig,
    private val now: () -> Long
) {

    fun cleanUpDatabases(duration: Duration = config.maxAge) {
        // launch returns at once, so the caller does not wait for the deletion to finish.
        scope.launch {
            val appInfo = appInfoProvider.createAppInfo().appId
            // For example, now 10,000,000 ms and a duration of one hour (3,600,000 ms) give a
            // pivot of 6,400,000.
            val pivotTimestamp = now() - duration.toMillis()
            databaseManager.deleteOlderThan(appInfo, pivotTimestamp)
        }
    }

}
