package login

/**
 * Outcome of asking for a login email: whether it was sent, and whether the server refused it
 * for too many requests.
 */
data class LoginEmailResult(
    val success: Boolean,
    val rateLimitReached: Boolean = false
)
