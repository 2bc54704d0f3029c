/*
 * Fetches recommendations from the proxy API using configuration and stored external credentials.
 * A missing body or a JSON parse failure becomes a response with code 400 and a message. Before
 * each request it clears the attendee service when that is a ProxyAttendeeApi.
 */
package app.proxy

import android.content.Context
import app.proxy.api.ProxyApiServiceProvider
import app.proxy.auth.ProxyAttendeeApi
import app.core.SyncPrefs
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.selbero.azimov.services.AttendeeService
import com.google.gson.JsonParseException
import proxy.recommendations.RecommendationsService

/**
 * Service for the recommendations proxy.
 */
class RemoteRecommendationsService(
    context: Context,
    private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(),
) : RecommendationsService {

    override suspend fun recommendations(
        objectType: String?,
        group: String?,
        userId: String?,
        token: String?
    ): ProxyRecommendationsResponse {

        val attendeeService = AttendeeService.getInstance()
        if (attendeeService is ProxyAttendeeApi) {
            attendeeService.onCleared()
        }

        val recommendationsAuthApi = proxyApiServiceProvider.apiService
        val configProvider = proxyApiServiceProvider.config

        // Only JsonParseException becomes an error response; any other exception from the request
        // reaches the caller.
        return try {
            // The config's proxyVersion and eventCode go out as the url and apiKey arguments.
            val url = configProvider.proxyVersion
            val apiKey = configProvider.eventCode
            // Credentials are read from SyncPrefs on every call.
            val username = SyncPrefs.getExternalUserId()
            val password = SyncPrefs.getExternalToken()
            // A null type or group is sent as an empty string.
            val response = recommendationsAuthApi.getRecommendations(
                url,
                apiKey,
                username,
                password,
                objectType ?: "",
                group ?: "",
            )

            return response.body()
                ?: ProxyRecommendationsResponse("Missing response body.", null, 400)
        } catch (error: JsonParseException) {
            ProxyRecommendationsResponse("Unexpected response format ${error.message}", null, 400)
        }
    }
}
