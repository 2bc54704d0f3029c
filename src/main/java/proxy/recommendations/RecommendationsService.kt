/*
 * Suspendable source of proxy recommendation responses, queried by object type, group, user ID and
 * token.
 */
package proxy.recommendations

import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse

interface RecommendationsService {

    suspend fun recommendations(
        objectType: String?,
        group: String?,
        userId: String?,
        token: String?
    ): ProxyRecommendationsResponse
}
