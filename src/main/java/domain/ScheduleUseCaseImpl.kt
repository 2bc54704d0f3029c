package domain

import app.recommendations.RecommendationsRepository
import io.reactivex.Completable
import recommendations2.RecommendationsConfig

/**
 * Runs every sync of the configuration; all of them run, and their failures come together at the end.
 */
open class ScheduleUseCaseImpl(
    private val config: RecommendationsConfig,
    private val repository: RecommendationsRepository
) : ScheduleUseCase {

    override fun execute(request: SyncRequest): Completable =
        Completable.mergeDelayError(config.recommendationSyncs.map { repository.sync(it) })
}
