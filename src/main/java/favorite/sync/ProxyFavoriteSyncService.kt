package favorite.sync

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse

/**
 * Interface for syncing favorite items to the proxy backend.
 *
 * @see DefaultProxyFavoriteSyncService
 *
 */
interface ProxyFavoriteSyncService {
    /**
     * Suspended function that syncs the given items to the proxy backend.
     *
     * @param userId identifier for the user
     * @param userToken the user's token
     * @param favItems the favorite items to send to the proxy service
     *
     * @return the proxy's [ProxyFavsResponse]
     *
     */
    suspend fun syncFavorites(userId: String, userToken: String, favItems: List<ProxyFavsItem>): ProxyFavsResponse
}
