package app.components

import kotlin.reflect.KClass

/**
 * Encapsulates a component along with its optional lazy initializer.
 */
data class ComponentBundle<T : Component>(
    val kClass: KClass<T>,
    val component: T,
    val lazyInitializer: Initializer<T>? = null
)
