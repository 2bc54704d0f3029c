package favorite.sync

import app.proxy.api.ProxyApiServiceProvider
import app.proxy.auth.ProxyAttendeeApi
import com.google.gson.JsonParseException
import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.selbero.azimov.services.AttendeeService

/**
 * Implementation of the [ProxyFavoriteSyncService] interface to sync favorites to the proxy backend.
 *
 * @see ProxyFavoriteSyncService
 *
 */
class DefaultProxyFavoriteSyncService(
    val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : ProxyFavoriteSyncService {
    /**
     * This method is responsible for syncing the favorite items to the proxy backend.
     *
     * @param userId      The ID of the user to sync favorites for
     * @param userToken   The token of the user
     * @param favItems    The list of [ProxyFavsItem] to sync
     *
     * @return ProxyFavsResponse, carrying an error message and code 400 if the body is missing or can't be parsed.
     *
     */
    override suspend fun syncFavorites(userId: String, userToken: String, favItems: List<ProxyFavsItem>): ProxyFavsResponse {
        // clear the proxy attendee API before syncing
        val hApi = AttendeeService.getInstance()
        if (hApi is ProxyAttendeeApi) {
            hApi.onCleared()
        }

        // get proxy API service instance
        val api = proxyApiServiceProvider.apiService

        // get account for required request parameters
        val account = proxyApiServiceProvider.config
        // Only JsonParseException is turned into a response; exceptions from getApiService,
        // getAccount or postFavs reach the caller. A missing body and a parse failure both come
        // back as code 400 with no items, which callers treat as a failed sync.
        return try {
            // attempt sync
            api.postFavs(account.proxyVersion, account.eventCode, ProxyFavsRequestBody(
                userId,
                userToken,
                favItems
            )).body() ?: ProxyFavsResponse("Missing response body.", emptyList(), 400)
        } catch (e: JsonParseException) {
            // If the exception has no message, the template inserts the text "null".
            ProxyFavsResponse("Unexpected response format ${e.message}", emptyList(), 400)
        }
    }
}
