package oauth2

/**
 * Fallbacks of the OAuth 2.0 login settings.
 */
object OAuthDefaults {
    /** The authorization-code flow. */
    const val DEFAULT_RESPONSE_TYPE = "code"

    const val LOGIN_FAILED_GENERIC_MSG = "The login did not succeed. Please try again."
}
