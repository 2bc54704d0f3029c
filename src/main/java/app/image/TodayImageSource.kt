package app.image

import com.pritelor.library.feature.today.data.TodayImageResponse
import kotlinx.coroutines.flow.Flow

/**
 * Retrieves the Today image resources.
 */
interface TodayImageSource {

    /**
     * Network and Cached carry the same Data type, so the subtype is the only sign of origin. An
     * Error reason may be null.
     */
    sealed class TodayImageState {
        /**
         * Data was received from network.
         */
        data class Network(
            val data: TodayImageResponse.Data
        ) : TodayImageState()

        /**
         * Data provided from the cache.
         */
        data class Cached(
            val data: TodayImageResponse.Data
        ) : TodayImageState()

        /**
         * Signifies there is an error.
         */
        data class Error(
            val reason: Throwable? = null
        ) : TodayImageState()
    }

    /**
     * Emits the current [TodayImageState].
     */
    fun get(): Flow<TodayImageState>
}
