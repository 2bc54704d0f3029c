/*
 * Tracks the device language in preferences and, when it changes, closes the databases and forces
 * a resync of the current data source. The check runs once at construction with the default
 * locale, then again on each configuration change with the first listed locale. The first check
 * only stores the language, and later checks compare against it. Reloading is launched on the
 * given scope, so the new language is saved before the resync finishes.
 */
package database.maintenance

import android.content.ComponentCallbacks
import android.content.res.Configuration
import common.PreferenceEditor
import datastore.DataManager
import sync.DataSync
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DatabaseLocaleChangeUseCase(
    private val scope: CoroutineScope,
    private val globalPref: PreferenceEditor,
    private val databaseManager: DataManager,
    private val databaseUpdateUseCase: DataSync
) : ComponentCallbacks {

    companion object {
        private const val PREFS_KEY_LAST_LANGUAGE = "com.pritelor.database.locale"
    }

    init {
        checkLocale(Locale.getDefault().language)
    }

    private fun checkLocale(language: String) {
        val preference = globalPref.getString(PREFS_KEY_LAST_LANGUAGE, null)
        // With nothing stored there is nothing to compare, so the language is only recorded; for
        // example, a stored null and language "de" store "de" with no reload.
        if (preference == null) {
            globalPref.putString(PREFS_KEY_LAST_LANGUAGE, language)
        } else if (language != preference) {
            reloadDatabases()
            globalPref.putString(PREFS_KEY_LAST_LANGUAGE, language)
        }
    }

    private fun reloadDatabases() = scope.launch {
        val locale = databaseManager.getDataSource()?.id
        databaseManager.closeDatabases()
        // Databases are closed even when no data source is selected, but in that case no resync is
        // requested.
        if (locale == null) return@launch
        val request = DataSync.Request(locale, null, force = true)

        // Collecting drives the sync flow to completion; the values it emits are ignored.
        databaseUpdateUseCase.execute(request).collect { }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only the first locale in the list is compared.
        checkLocale(newConfig.locales[0].language)
    }

    override fun onLowMemory() {
    }

}
