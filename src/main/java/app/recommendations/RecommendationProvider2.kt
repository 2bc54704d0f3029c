package app.recommendations

import app.model.RecommendationObjectType
import lt.m_2

interface RecommendationProvider2 {
    fun fetchRecommendations(source: String, list: List<RecommendationObjectType>?): m_2<List<ApiRecommendation>>
    /**
     * Null when nothing was registered under exactly this source key.
     */
    fun getApi(source: String): RecommendationProvider<*>?

    fun registerApi(source: String, api: RecommendationProvider<*>)
}
