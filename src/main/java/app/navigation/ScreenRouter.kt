package app.navigation

import menudrawer.ViewHolderFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * The navigation views of each registered screen path.
 */
class ScreenRouter {
    private val factories = ConcurrentHashMap<String, ViewHolderFactory>()

    fun register(path: String, factory: ViewHolderFactory) {
        factories[path] = factory
    }

    fun find(path: String): ViewHolderFactory? = factories[path]
}
