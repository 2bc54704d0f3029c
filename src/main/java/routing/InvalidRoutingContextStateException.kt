package routing

/**
 * An error that is thrown when the routing context is in an invalid state.
 */
public data class InvalidRoutingContextStateException(
    override val message: String,
    override val cause: Throwable? = null
) : Exception(message, cause)
