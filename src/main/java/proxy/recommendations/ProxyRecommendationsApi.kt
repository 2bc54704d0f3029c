/*
 * Fetches recommendations through an injected RecommendationsService and converts them into
 * ApiRecommendation objects. canHandle decides which requests reach it. getRecommendations then
 * launches a coroutine that requests the first object type and group with the current user ID and
 * token, and maps each item through toRecommendation, dropping any it cannot resolve. Every
 * outcome reaches the caller through the callback, and rating is unsupported.
 */
package proxy.recommendations

import android.util.Log
import proxy.config.ProxyConfig
import app.core.SyncPrefs
import app.proxy2.MissingClusterGroupException
import app.proxy2.ProxyHttpErrorException
import app.recommendations.ApiRecommendation
import app.recommendations.DefaultApiRecommendation
import app.recommendations.RecommendationProvider
import app.recommendations.RecommendationRatingNotSupportedException
import app.model.RecommendationObjectType
import com.pritelor.proxy.ProxyHelper
import com.pritelor.proxy.ProxyHttpHandler
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import com.selbero.azimov.services.AttendeeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Recommendation provider that retrieves recommendations from the proxy server.
 */
open class ProxyRecommendationsApi constructor(
    private val proxyRecommendationsService: RecommendationsService = ProxyRecommendationsService(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
    private val proxyHttpMessageHandler: ProxyHttpHandler = ProxyHttpHandler(),
    private val proxyHelper: ProxyHelper = ProxyHelper()
) : RecommendationProvider<ProxyRecommendationsResponse.RecommendationsData.Recommendation> {

    /**
     * Determines if this recommendations provider can handle the given object types.
     */
    override fun canHandle(recommendationObjectTypes: List<RecommendationObjectType>?): Boolean {
        // Authenticated users always pass this gate. Anonymous users pass only when the
        // not-logged-in proxy flag is on and the list lacks RecommendationObjectType("a", "a"); a
        // null list satisfies that part because null != true.
        val canHandle = AttendeeService
            .getInstance()
            .isAuthenticated || (ProxyConfig().isRecommendationNotLoggedInProxyEnabled && recommendationObjectTypes?.contains(
            RecommendationObjectType("a", "a")
        ) != true)

        if (!canHandle) {
            return false
        }

        // Only the first entry is checked. For example, [("e", "g1"), ("x", "")] passes, while an
        // empty list, or a first entry with a blank objectType or a null or blank group, returns
        // false.
        return !recommendationObjectTypes.isNullOrEmpty() && !recommendationObjectTypes[0]
            .objectType
            .isBlank() && !recommendationObjectTypes[0]
            .group
            .isNullOrBlank()
    }

    /**
     * Override of the recommendation rating method. This is not supported by the proxy provider, so this method returns an error.
     */
    override fun rateRecommendation(
        recommendation: ApiRecommendation,
        rateUp: Boolean
    ): io.reactivex.Completable {
        // Returns a failed Completable instead of throwing, so the error is delivered to whoever
        // subscribes.
        return io.reactivex.Completable.error(RecommendationRatingNotSupportedException())
    }

    /**
     * Retrieves recommendations from the proxy server.
     */
    override fun getRecommendations(
        recommendationObjectTypes: List<RecommendationObjectType>?,
        callback: RecommendationProvider.Callback
    ) {
        // This case is reported synchronously on the caller's thread; every later callback comes
        // from the coroutine.
        if (recommendationObjectTypes.isNullOrEmpty()) {
            Log.d(TAG, "recommendationObjectTypes are null or empty")
            callback.onError("recommendationObjectTypes are null or empty")
            return
        }

        // The default scope uses Dispatchers.IO with a SupervisorJob, so one failed request does
        // not cancel the scope for later ones, and callbacks run off the main thread.
        coroutineScope.launch {
            try {
                val proxyRecommendations = requestRecommendations(recommendationObjectTypes)

                // Either an error code or a missing list ends in onError, with the server message
                // if present or a fixed fallback; only the error-code case is logged.
                if (proxyRecommendations.errorCode != null || proxyRecommendations.data?.recommendations == null) {
                    if (proxyRecommendations.errorCode != null) {
                        Log.d(
                            TAG,
                            "Error ${proxyRecommendations.errorCode} returned from the proxy server: ${proxyRecommendations.message}"
                        )
                    }
                    callback.onError(proxyRecommendations.message ?: "Error returned from the proxy server")
                    return@launch
                }

                val apiRecommendations = mutableListOf<ApiRecommendation>()
                // Unresolvable items come back null and are skipped, so the success list may be
                // shorter than the server's or empty.
                for (proxyRecommendation in proxyRecommendations.data.recommendations) {
                    toRecommendation(proxyRecommendation)?.let {
                        apiRecommendations.add(it)
                    }
                }

                callback.onSuccess(apiRecommendations)
            } catch (missingClusterGroupException: MissingClusterGroupException) {
                proxyHelper.onMissingClusterGroup()
                callback.onError("MissingClusterGroupException thrown")
            } catch (proxyHttpErrorException: ProxyHttpErrorException) {
                // The full HTTP error details go to the shared handler, while the callback only
                // gets a generic message.
                proxyHttpMessageHandler.handleHttpError(
                    proxyHttpErrorException.requestUrl,
                    proxyHttpErrorException.errorCode,
                    proxyHttpErrorException.writeMethod,
                    proxyHttpErrorException.fallbackErrorMessage
                )
                callback.onError("HTTP error exception thrown")
            } catch (parseException: com.google.gson.JsonParseException) {
                Log.e(
                    TAG,
                    "Error when deserializing proxy recommendations response: $parseException"
                )
                // Throwable.message is nullable, so onError may receive null here.
                callback.onError(parseException.message)
            }
        }
    }

    /**
     * Returns the authenticated user ID, or "not_logged_in" if the user is not authenticated.
     */
    protected open fun getUserId(): String {
        // Unauthenticated requests send the literal "not_logged_in" instead of an ID; subclasses
        // may override this.
        return if (AttendeeService.getInstance().isAuthenticated) {
            SyncPrefs.getExternalUserId()
        } else {
            "not_logged_in"
        }
    }

    /**
     * Returns the authenticated user's token, or "not_logged_in" if the user is not authenticated.
     */
    protected open fun getToken(): String {
        // Uses the same authentication check as getUserId, so a logged-out user sends the
        // placeholder for both values.
        return if (AttendeeService.getInstance().isAuthenticated) {
            SyncPrefs.getExternalToken()
        } else {
            "not_logged_in"
        }
    }

    /**
     * Resolves the serial associated with the recommendation object type.
     */
    protected open fun resolveSerial(
        originalSerial: String,
        recommendationObjectType: RecommendationObjectType
    ): String {
        // Dispatches on objectType alone: "a" goes to Attendee.getSerialByOriginal, "e" to
        // Event.getSerialByName and "et" to EventType.getSerialByName, and each result is turned
        // into a string. Any other type yields "".
        return when (recommendationObjectType.objectType) {
            "a" -> "${
                Attendee.getSerialByOriginal(
                    originalSerial
                )
            }"
            "e" -> "${Event.getSerialByName(originalSerial)}"
            "et" -> "${
                EventType.getSerialByName(
                    originalSerial
                )
            }"
            else -> ""
        }
    }

    /**
     * Converts a proxy recommendation object to an API recommendation object.
     */
    open fun toRecommendation(proxyReco: ProxyRecommendationsResponse.RecommendationsData.Recommendation): ApiRecommendation? {
        // Object type and group come from the proxy recommendation
        val recommendationObjectType = RecommendationObjectType(
            proxyReco.type, proxyReco.group
        )

        val resolvedSerial = resolveSerial(proxyReco.id, recommendationObjectType)

        // For example, type "x" resolves to "" and is dropped. Type "invalid" is also dropped even
        // if a subclass resolves it.
        if (resolvedSerial.isEmpty() || "invalid" == recommendationObjectType.objectType) {
            return null
        }

        // The source comes from the overridable getRecommendationSource, the score passes through
        // unchanged, and the last argument is null.
        return DefaultApiRecommendation(
            resolvedSerial,
            recommendationObjectType,
            getRecommendationSource(proxyReco.id, recommendationObjectType),
            proxyReco.score,
            null
        )
    }

    /**
     * Retrieves recommendations from the proxy server.
     */
    private suspend fun requestRecommendations(
        recommendationObjectTypes: List<RecommendationObjectType>
    ): ProxyRecommendationsResponse {
        // Only the first entry's type and group are sent; later entries are ignored.
        return proxyRecommendationsService.recommendations(
            recommendationObjectTypes[0].objectType,
            recommendationObjectTypes[0].group,
            getUserId(),
            getToken()
        )
    }

    /**
     * Returns the source of the recommendation.
     */
    protected open fun getRecommendationSource(
        originalSerial: String,
        recommendationObjectType: RecommendationObjectType
    ): String {
        // Every item gets this same source unless a subclass overrides the method.
        return "connection"
    }

    companion object {
        private val TAG = ProxyRecommendationsApi::class.java.simpleName
    }
}
