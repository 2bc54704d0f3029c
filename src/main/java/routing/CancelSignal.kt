package routing

/**
 * Singleton exception signalling a cancellation.
 */
internal object CancelSignal : Exception()
