package metrics

/**
 * Sends the analytics events that are still waiting.
 */
fun interface Flusher {
    fun flush()
}
