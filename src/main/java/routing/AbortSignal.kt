package routing

/**
 * The cause of a route that was stopped on purpose (the user left it), not by a fault.
 */
class AbortSignal(message: String? = null) : Exception(message)
