package app.session

/**
 * A signed-in account of a login provider: its user id, tokens and the time (epoch milliseconds)
 * at which the access token expires. Subclasses name their provider.
 */
abstract class AuthSession {
    lateinit var userId: String
    lateinit var accessToken: String
    var refreshToken: String? = null
    var expiresAt: Long = 0

    abstract fun getProviderName(): String
}
