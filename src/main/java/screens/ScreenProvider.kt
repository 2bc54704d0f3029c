package screens

import app.providers.Provider

/**
 * A provider that sets itself up each time the product registers it.
 */
interface ScreenProvider : Provider {
    fun onSetup()

    override fun reset() {
        onSetup()
    }
}
