package routing

/**
 * An error that is thrown when the right route match could not be found.
 */
public data class RouteMatchNotFoundException(
    override val message: String,
    override val cause: Throwable? = null
) : Exception(message, cause)
