package routing

/**
 * Singleton exception signalling an abort.
 */
internal object AbortSignal : Exception()
