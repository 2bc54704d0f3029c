package androidx.lifecycle

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * A [Closeable] and [CoroutineScope] wrapper around [coroutineContext]
 *
 * This class is used for [ViewModel.viewModelScope]
 */
class CloseableCoroutineScope(override val coroutineContext: CoroutineContext) : Closeable, CoroutineScope {

    /**
     * Close the scope, cancelling all running coroutines in [coroutineContext]
     */
    override fun close() {
        // Cancels the Job in the context, which cancels every running child; later launches here
        // start already cancelled.
        coroutineContext.cancel()
    }
}
