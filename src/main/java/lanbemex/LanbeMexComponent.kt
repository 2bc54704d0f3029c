package lanbemex

import app.providers.Provider

/**
 * LanbeMexRegistrar looks this up from the product when registering deep maps with search.
 */
interface LanbeMexComponent : Provider {
    val name: String
    val config: LanbeMexConfig
    val dependencies: LanbeMexDependencies
    val versionName: String
    val description: String
}
