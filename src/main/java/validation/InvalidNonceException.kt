package validation

/**
 * An ID token whose nonce is not the one sent with the authorization request.
 */
class InvalidNonceException(message: String) : Exception(message)
