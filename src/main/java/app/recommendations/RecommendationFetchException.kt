package app.recommendations

/**
 * A recommendations request failed; the message is the provider's.
 */
class RecommendationFetchException(message: String?) : RuntimeException(message)
