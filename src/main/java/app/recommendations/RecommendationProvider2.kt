/*
 * Contract for routing recommendation requests by source name to registered providers and
 * receiving the results as an RxJava Maybe.
 */
package app.recommendations

import app.model.RecommendationObjectType
import io.reactivex.Maybe

interface RecommendationProvider2 {
    fun fetchRecommendations(source: String, list: List<RecommendationObjectType>?): Maybe<List<ApiRecommendation>>
    fun getApi(source: String): RecommendationProvider<*>?

    fun registerApi(source: String, api: RecommendationProvider<*>)
}
