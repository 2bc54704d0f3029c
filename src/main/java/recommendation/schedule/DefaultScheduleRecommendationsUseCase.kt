/*
 * Turns a list of meeting ids into schedule recommendation items by combining a recommendations
 * query with the repository's map of object types. Any error is logged and the stream completes
 * empty.
 */
package recommendation.schedule

import app.recommendations.RecommendationsRepository
import app.schedule.RecommendationItem
import app.sessions.EventSessionsSource
import app.util.LogUtil
import com.pritelor.core.model.MeetingId
import com.pritelor.core.model.EventType
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import recommendations.ObjectIdFilter
import recommendations.TagFilter
import recommendations.RecommendationsRequest
import recommendations.RecommendationsResult
import recommendations.RecommendationsUseCase

class DefaultScheduleRecommendationsUseCase(
    private val recommendationsUseCase: RecommendationsUseCase,
    private val recommendationsRepository: RecommendationsRepository
) : EventSessionsSource {

    override fun getEventSessions(ids: List<MeetingId>): Observable<List<RecommendationItem>> {
        // Emits again whenever either source emits, once both have produced at least one value.
        return Observables.combineLatest(
            recommendationsUseCase.execute(
                RecommendationsRequest(
                    null,
                    listOf(TagFilter("e")),
                    ObjectIdFilter(null, ids.map { it.id }),
                    false
                )
            ),
            recommendationsRepository.observeTypes()
        )
            .map { (filteredResponse, objectTypes) -> mapToRecommendations(filteredResponse, objectTypes) }
            .doOnError { logError(it) }
            .onErrorResumeNext(Observable.empty())
    }

    private fun mapToRecommendations(
        responses: RecommendationsResult,
        types: Map<String, MeetingId>
    ): List<RecommendationItem> {
        return responses.items.map {
            // Ids that are missing from the type map fall back to an "unknown" event type, so no
            // item is dropped.
            val meetingId = types.getOrElse(it.id) { MeetingId(EventType("unknown"), it.id) }
            RecommendationItem(
                meetingId,
                it.title,
                it.imageUrl,
                it.subtitle
            )
        }
    }

    private fun logError(error: Throwable) {
        // Logged at debug level only, so errors stay out of release-level logs.
        LogUtil.logDebug(
            TAG,
            "Error returned from recommendations API: $error"
        )
    }

    companion object {
        private const val TAG = "DefaultScheduleRecommendationsUseCase"
    }
}
