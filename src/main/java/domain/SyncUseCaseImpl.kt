/*
 * The configured syncs are narrowed by source, by tag filter and by staleness, then run in
 * parallel. The stored-recommendations stream starts only after all of them have finished or
 * failed.
 */
package domain

import app.recommendations.RecommendationsRepository
import app.util.LogUtil
import io.reactivex.Completable
import io.reactivex.Observable
import recommendations.ContentItem
import recommendations.TagFilter
import recommendations2.RecommendationsConfig

/**
 * Before it reads the stored recommendations, syncs the configured syncs that match the request
 * and are stale; a failed sync leaves the stored ones.
 */
open class SyncUseCaseImpl(
    private val config: RecommendationsConfig,
    private val repository: RecommendationsRepository,
    private val timeProvider: SyncTimeProvider
) : SyncUseCase {

    override fun observe(source: String?, filters: List<TagFilter>): Observable<List<ContentItem>> {
        // A null source keeps syncs of every source, and an empty filter list keeps every type and
        // subtype.
        val syncs = config.recommendationSyncs
            .filter { sync -> source == null || sync.source == source }
            .filter { sync -> filters.isEmpty() || filters.any { it.matches(sync) } }
            .filter { sync -> timeProvider.isStale(repository.getLastSync(sync)) }
        // With no stale syncs the merge completes at once. Sync errors are logged at debug level
        // and dropped, so the stored items are still emitted.
        return Completable.mergeDelayError(syncs.map { repository.sync(it) })
            .doOnError { LogUtil.logDebug("SyncUseCase", "sync failed: $it") }
            .onErrorComplete()
            .andThen(repository.observeRecommendations(source, filters))
    }

    /**
     * A filter without a subtype matches every subtype of its type.
     */
    private fun TagFilter.matches(sync: RecommendationSync): Boolean =
        type == sync.type && (subtype == null || subtype == sync.subtype)
}
