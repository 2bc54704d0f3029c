/*
 * Turns a recommendations request into a stream of results. The first preference editor is taken,
 * then the sync use case's item lists are observed, and each list goes through a
 * RecommendationFilter built from the request's options.
 */
package domain

import app.interfaces.AccessRestrictionChecker
import com.selbero.azimov.model.DataObject
import common.PreferenceEditor
import io.reactivex.Observable
import lookup.Lookup
import recommendations.ContentItem
import recommendations.RecommendationFilter
import recommendations.RecommendationsRequest
import recommendations.RecommendationsResult
import recommendations.RecommendationsUseCase
import recommendations2.RecommendationsConfig
import java.util.Calendar

/**
 * The recommendations of a request: the stored ones (synced when stale) through the schedule and
 * access filter, with the state of the "on now" choice.
 */
open class RecommendationUseCaseImpl(
    private val syncUseCase: SyncUseCase,
    private val config: RecommendationsConfig,
    private val preferences: Observable<PreferenceEditor>,
    private val calendar: Calendar,
    private val restrictionChecker: AccessRestrictionChecker
) : RecommendationsUseCase {

    /**
     * Only the first emitted preference editor is used. Each later item list from the sync stream
     * yields a new result.
     */
    override fun execute(request: RecommendationsRequest): Observable<RecommendationsResult> =
        preferences.take(1).switchMap { preferenceEditor ->
            syncUseCase.observe(request.source, request.filters).map { items -> toResult(request, preferenceEditor, items) }
        }

    protected open fun toResult(request: RecommendationsRequest, preferenceEditor: PreferenceEditor, items: List<ContentItem>): RecommendationsResult {
        // A new filter is built for every item list, so its on-now state starts fresh each time.
        val filter = RecommendationFilter(request.source, config, preferenceEditor, calendar, restrictionChecker, modelLoader)
        request.options?.showOnNow?.let { filter.setShowOnNow(it) }
        // Excluded ids join the string ids with the serials turned to strings. For example, ids
        // ["a"] and serials [7] exclude "a" and "7"; a null list counts as empty.
        request.idFilter?.let { ids -> filter.setExcludedIds(ids.ids.orEmpty() + ids.serials.orEmpty().map { it.toString() }) }
        val filtered = filter.filter(items)
        // The last value is true only when on-now is enabled in the config and the filter's last
        // pass had results.
        return RecommendationsResult(filtered, filter.showOnNow, config.isOnNowEnabled && filter.lastFilterHadResults)
    }

    /**
     * An item whose id is not a number maps to null instead of a DataObject.
     */
    private val modelLoader = Lookup<ContentItem, DataObject> { item ->
        item.id.toLongOrNull()?.let { DataObject.createFromCode(item.type, it) }
    }
}
