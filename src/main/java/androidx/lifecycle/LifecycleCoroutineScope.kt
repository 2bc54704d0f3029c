package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

/**
 * [CoroutineScope] tied to a [Lifecycle] and [Lifecycle.coroutineScope].
 */
public abstract class LifecycleCoroutineScope : CoroutineScope
