package domain

import app.recommendations.RecommendationsRepository

/**
 * The sync helper over the recommendations repository and its clock.
 */
open class SyncHelperImpl(
    protected val repository: RecommendationsRepository,
    protected val timeProvider: SyncTimeProvider
) : SyncHelper
