package app.proxy

import android.content.Context
import app.proxy.api.ProxyApiServiceProvider
import app.proxy.auth.ProxyAttendeeApi
import app.core.SyncPrefs
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.selbero.azimov.services.AttendeeService
import hp.j_2
import proxy.recommendations.ProxyRecommendationsService

/**
 * Service for the recommendations proxy.
 */
class RemoteRecommendationsService(
    context: Context,
    private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(),
) : ProxyRecommendationsService {

    override suspend fun fetchRecommendations(
        eventId: String,
        entityId: String?,
        uuid: String,
        type: String
    ): ProxyRecommendationsResponse {

        // Runs on every fetch, before the config and credentials are read.
        val attendeeService = AttendeeService.getInstance()
        if (attendeeService is ProxyAttendeeApi) {
            attendeeService.onCleared()
        }

        val recommendationsAuthApi = proxyApiServiceProvider.getRecommendationsApi()
        val configProvider = proxyApiServiceProvider.getConfig()

        // Only the caught error type becomes a response; any other exception reaches the caller.
        return try {
            val url = configProvider.getUrl()
            val apiKey = configProvider.getApiKey()
            // Credentials come from SyncPrefs on every call, so the latest stored values are sent.
            val username = SyncPrefs.getExterUserId()
            val password = SyncPrefs.getExterToken()
            // A null entityId is sent as an empty string.
            val response = recommendationsAuthApi.getRecommendations(
                url,
                apiKey,
                username,
                password,
                eventId,
                entityId ?: "",
            )

            // A null result becomes a 400 response with a message instead of an exception.
            return response.a()
                ?: ProxyRecommendationsResponse("Missing response body.", null, 400)
        } catch (error: j_2) {
            // The error's message is kept in the 400 response text.
            ProxyRecommendationsResponse("Unexpected response format ${error.message}", null, 400)
        }
    }
}
