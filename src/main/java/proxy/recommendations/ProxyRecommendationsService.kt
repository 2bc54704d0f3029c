/*
 * Requests one recommendations response from the proxy API, taking the API service and its config
 * (proxy version, event code) from ProxyApiServiceProvider. A missing body or a JSON parse failure
 * becomes an error response instead of an exception.
 */
package proxy.recommendations

import app.proxy.api.ProxyApiServiceProvider
import app.proxy.auth.ProxyAttendeeApi
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.selbero.azimov.services.AttendeeService

class ProxyRecommendationsService(
    private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : RecommendationsService {

    override suspend fun recommendations(
        recommendationObjectType: String?,
        group: String?,
        userId: String?,
        token: String?
    ): ProxyRecommendationsResponse {
        val attendeeService = AttendeeService.getInstance()
        // Before each request, onCleared is called on the AttendeeService if it is a
        // ProxyAttendeeApi.
        if (attendeeService is ProxyAttendeeApi) {
            attendeeService.onCleared()
        }

        val proxyApiService = proxyApiServiceProvider.apiService
        val proxyConfig = proxyApiServiceProvider.config

        return try {
            // Null arguments are sent as empty strings. A null body returns early from inside the
            // try with the "Missing response body." response, and other exceptions reach the
            // caller.
            proxyApiService.getRecommendations(
                proxyConfig.proxyVersion,
                proxyConfig.eventCode,
                userId.orEmpty(),
                token.orEmpty(),
                recommendationObjectType.orEmpty(),
                group ?: ""
            )
                .body()
                ?: return ProxyRecommendationsResponse(
                    "Missing response body.",
                    null,
                    400
                )
        } catch (parseResponseException: com.google.gson.JsonParseException) {
            ProxyRecommendationsResponse(
                "Unexpected response format ${parseResponseException.message}",
                null,
                400
            )
        }
    }
}
