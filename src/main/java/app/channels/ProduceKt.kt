package app.channels

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Awaits for channel close and invokes the given [handler] for cleanup.
 *
 * Apart from the context check, this is a shortcut for the following code:
 * ```
 * try {
 *     suspendCancellableCoroutine<Unit> { cont ->
 *         invokeOnClose { cont.resume(Unit) }
 *     }
 * } finally {
 *     handler()
 * }
 * ```
 *
 * @throws IllegalStateException when invoked from any context other than the [produce]'s coroutine.
 */
suspend fun ProducerScope<*>.awaitClose(handler: () -> Unit) {
  // Only the producer's own Job matches, so a call from a child coroutine fails here.
  check(kotlin.coroutines.coroutineContext[Job] === this) {
    "awaitClose() can only be invoked from the producer context"
  }
  try {
    // Suspends until the channel closes, when invokeOnClose resumes it.
    suspendCancellableCoroutine<Unit> { cont ->
      invokeOnClose { cont.resume(Unit) }
    }
  } finally {
    // Runs on normal close and also on cancellation, through the finally block.
    handler()
  }
}

/**
 * Starts a producer coroutine that sends into a new channel and returns that channel.
 */
public fun <E> CoroutineScope.produce(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: CompletionHandler? = null,
    block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> {
  val channel = Channel<E>(capacity, onBufferOverflow)
  val newContext = newCoroutineContext(context)
  val coroutine = ProducerCoroutine<E>(newContext, channel)
  // The handler is attached before start, so it still fires when the block finishes at once.
  if (onCompletion != null) coroutine.invokeOnCompletion(handler = onCompletion)
  coroutine.start(start, coroutine, block)
  // The returned channel is the coroutine itself, and so also this producer's Job.
  return coroutine
}
