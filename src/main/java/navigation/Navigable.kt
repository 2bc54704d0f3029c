package navigation

import app.providers.Provider

/**
 * A provider that registers its paths each time the product registers it.
 */
interface Navigable : Provider {
    fun registerPaths()

    override fun reset() {
        registerPaths()
    }
}
