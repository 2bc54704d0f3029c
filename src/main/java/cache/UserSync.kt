package cache

import com.pritelor.core.model.AppInfoProvider
import datastore.DataManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import maintenance.MaintenanceTask
import sync.DataSync

/**
 * Syncs the attendee cache of the current event while a user is signed in.
 */
class UserSync(
    private val cacheStore: DataManager,
    private val profileSync: DataSync,
    private val appInfoProvider: AppInfoProvider,
    private val isLoggedIn: () -> Boolean
) {
    /**
     * Syncs now, telling the sync's progress: in progress, then done or failed. It fails at once
     * when no user is signed in or no event is current.
     */
    fun observeSync(): Flow<MaintenanceTask.Status> = flow {
        val eventCode = appInfoProvider.createAppInfo().eventCode
        if (!isLoggedIn() || eventCode.isNullOrEmpty()) {
            throw IllegalStateException("No signed-in user or current event")
        }
        emit(MaintenanceTask.Status(isInProgress = true))
        profileSync.execute(DataSync.Request(eventCode, null, force = true)).collect { }
        emit(MaintenanceTask.Status(isSuccess = true))
    }.catch { emit(MaintenanceTask.Status(error = it)) }
}
