package domain

import app.recommendations.RecommendationProvider2

/**
 * The database source over the recommendation providers.
 */
open class DatabaseSourceImpl(protected val storage: RecommendationProvider2) : DatabaseSource
