package data

import android.content.Context
import app.services.ContextServicesComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ModelCache
import com.selbero.azimov.model.ModelSetup
import datastore.DataManager
import java.io.File

/**
 * Fetches into the app's cache folder; it also removes what an interrupted fetch or import left
 * there.
 */
class Downloader(
    private val context: Context,
    private val contextServices: ContextServicesComponent,
    private val appInfoProvider: AppInfoProvider,
    private val modelCache: ModelCache,
    private val storage: DataManager,
    private val cacheStore: DataManager
) {
    /**
     * Deletes the partial files (".tmp") under the cache folder.
     */
    fun cleanUp() {
        File(ModelSetup.getCachePath(context)).walkTopDown()
            .filter { it.isFile && it.name.endsWith(".tmp") }
            .forEach { it.delete() }
    }
}
