/*
 * Builds a read-only delegate caching its value weakly, recomputing after collection.
 */
package app.lazy

import kotlin.properties.ReadOnlyProperty

fun <T : Any> weakLazy(factory: () -> T): ReadOnlyProperty<Any, T> = WeakLazy(factory)
