package app.recommendations

import app.model.RecommendationObjectType
import io.reactivex.Completable

/**
 * A source of recommendations for some object types; T is the type of the source's own records.
 */
interface RecommendationProvider<T> {

    /**
     * Receives the outcome of one recommendations request.
     */
    interface Callback {
        fun onSuccess(list: List<ApiRecommendation>?)

        fun onError(s: String?)
    }

    fun canHandle(recommendationObjectTypes: List<RecommendationObjectType>?): Boolean

    fun getRecommendations(recommendationObjectTypes: List<RecommendationObjectType>?, callback: Callback)

    /**
     * Tells the source whether the user likes a recommendation; a source that cannot take it fails.
     */
    fun rateRecommendation(recommendation: ApiRecommendation, rateUp: Boolean): Completable =
        Completable.error(RecommendationRatingNotSupportedException())
}
