/*
 * Runs database-related startup work: on API level 25 and above it creates a shortcut publisher,
 * then starts two collectors on the coroutine scope. The offline store's data source stream drives
 * shortcut refresh and model initialisation. The cache manager's stream posts a profile event on
 * the main thread. Setup also cleans up the sync service and registers the settings store for
 * component callbacks.
 */
package app.dbsetup

import android.app.Application
import android.os.Build
import app.components.ComponentSetup
import bus.EventBus
import app.util.SqliteDb
import com.pritelor.core.model.ApplicationShortcutDao
import com.pritelor.core.model.ShortcutPublisher
import com.selbero.azimov.Loader
import com.selbero.azimov.model.ModelSetup
import com.selbero.azimov.services.AttendeeService
import database.maintenance.DatabaseMaintenance
import database.source.DataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.sqlcipher.database.SQLiteDatabase

class DatabaseSetup(private val application: Application, private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)) : ComponentSetup<AppModule>() {

    /**
     * Assigned only on API 25 and above, and updateShortcuts uses it only under the same check.
     */
    private lateinit var appShortcutManager: ShortcutPublisher

    override fun setup(component: AppModule) {
        if (Build.VERSION.SDK_INT >= 25) {
            this.appShortcutManager = ShortcutPublisher(this.application, Loader.getLaunchActivityClass())
        }
        // Collectors run on the scope, so setup continues to cleanUp and registration without
        // waiting for any emission.
        this.launchCollectors(
            component.createOfflineStore(),
            component.createCacheManager()
        )
        component.createSyncService().cleanUp()
        this.application.registerComponentCallbacks(component.createSettingsStore())
    }

    // Any failure while updating shortcuts is ignored.
    private fun updateShortcuts(dataSource: DataSource?) {
        runCatching {
            if(Build.VERSION.SDK_INT >= 25) {
                val database = dataSource?.database
                // Publishes only for a source with an SQLCipher database and a non-empty key. In
                // every other case, including a null source, the shortcuts are cleared.
                if (dataSource != null && database is SQLiteDatabase && dataSource.key.isNotEmpty()) {
                    this.appShortcutManager.publish(ApplicationShortcutDao(SqliteDb(database)))
                } else {
                    this.appShortcutManager.clear()
                }
            }
        }
    }

    private fun launchCollectors(offlineStore: DatabaseMaintenance, cacheManager: DatabaseMaintenance) {
        this.scope.launch {
            var lastSource: DataSource? = null
            offlineStore.observeDataSource().collect { dataSource ->
                this@DatabaseSetup.updateShortcuts(dataSource)
                if(dataSource != null){
                    // On the first emission, or after a null one, lastSource is null, so null
                    // differs from the key and this is true. A repeat with the same key and
                    // session gives false.
                    val emitScopedEventOnly = lastSource?.key != dataSource.key || lastSource?.session != dataSource.session
                    ModelSetup.initAsync(this@DatabaseSetup.application, emitScopedEventOnly)
                }
                lastSource = dataSource
            }
        }
        this.scope.launch {
            var lastSource: DataSource? = null
            cacheManager.observeDataSource().collect { dataSource ->
                if(dataSource != null && dataSource != lastSource){
                    withContext(Dispatchers.Main){
                        EventBus.post(AttendeeService.ProfileEvent())
                    }
                }
                lastSource = dataSource
            }
        }
    }
}
