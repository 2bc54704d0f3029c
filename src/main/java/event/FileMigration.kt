package event

import com.selbero.azimov.Controller
import com.selbero.azimov.model.ModelSetup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import repository.EventRepository
import java.io.File

/**
 * After an app update, moves each known event's database file ("<event id>.db") from the cache
 * folder an older version used (external or internal) into the one the app uses now.
 */
object FileMigration {

    @JvmStatic
    fun migrate(repository: EventRepository, scope: CoroutineScope) {
        scope.launch(Dispatchers.IO) {
            runCatching {
                val context = Controller.getContext()
                val target = File(ModelSetup.getCachePath(context))
                val oldFolders = listOfNotNull(context.externalCacheDir, context.cacheDir)
                    .filter { it.absoluteFile != target.absoluteFile }
                for (event in repository.observeEvents().first()) {
                    for (folder in oldFolders) {
                        val old = File(folder, "${event.id}.db")
                        val moved = File(target, old.name)
                        if (old.exists() && !moved.exists() && !old.renameTo(moved)) {
                            old.copyTo(moved)
                            old.delete()
                        }
                    }
                }
            }
        }
    }
}
