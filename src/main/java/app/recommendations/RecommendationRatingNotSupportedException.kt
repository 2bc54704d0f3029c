package app.recommendations

/**
 * The recommendations source cannot rate recommendations.
 */
class RecommendationRatingNotSupportedException : UnsupportedOperationException("Rating recommendations is not supported")
