package lanbemex

import app.providers.Provider as Component

/**
 * LanbeMexRegistrar looks this up from the product when registering deep maps with search.
 */
interface LanbeMexComponent : Component {
    val name: String
    val config: LanbeMexConfig
    val dependencies: LanbeMexDependencies
    val versionName: String
    val description: String
}
