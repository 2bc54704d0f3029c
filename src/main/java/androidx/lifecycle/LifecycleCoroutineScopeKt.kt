/*
 * Lazily creates one shared scope per Lifecycle, using a SupervisorJob on the immediate main
 * dispatcher, and publishes it through a compare-and-set retry loop.
 */
package androidx.lifecycle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * [CoroutineScope] tied to this [Lifecycle].
 *
 * This scope is bound to [Dispatchers.Main][Dispatchers.getMain] immediate.
 */
public val Lifecycle.coroutineScope: LifecycleCoroutineScope
    get() {
        while (true) {
            val existing = internalScopeRef.get() as LifecycleCoroutineScopeImpl?
            if (existing != null) {
                return existing
            }
            val newScope = LifecycleCoroutineScopeImpl(this, SupervisorJob() + Dispatchers.Main.immediate)
            // Only the winning thread registers its scope; a losing thread drops its new scope and
            // loops to return the stored one.
            if (internalScopeRef.compareAndSet(null, newScope)) {
                newScope.register()
                return newScope
            }
        }
    }
