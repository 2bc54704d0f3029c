package network.access

import android.content.Context

/**
 * Describes the network conditions a feature requires ([Request]) and the
 * outcomes of checking them ([Result]), which [NetworkDialogs] turns into
 * user prompts.
 */
class NetworkAccess(context: Context) {

    /**
     * Encapsulates a request for feature-dependent access to a given [type]
     * of network, e.g., [NetworkType], and a potentially empty set of
     * [permitted] restrictions under which that network may be used.
     */
    data class Request(val type: NetworkType, val permitted: Set<Restriction>)

    /**
     * Encapsulates sub-outcomes for the feature-provided [request] for determining access,
     * with [Success] indicating that the [request] is able to proceed without prompting the
     * user in any way, and [Failure] or some subclass indicating a situation which should be
     * remedied prior to allowing the call to proceed.
     */
    sealed class Result {
        /**
         * Carries the request so the caller can go ahead with it unchanged.
         */
        data class Success(val request: Request): Result()
        /**
         * Sealed with exactly three cases, so checks for NoWifi, IsRoaming and IsMetered cover
         * every failure. Each case keeps its request so it can be retried with an amended copy.
         */
        sealed class Failure: Result() {
            data class NoWifi(val request: Request): Failure()
            data class IsRoaming(val request: Request): Failure()
            data class IsMetered(val request: Request): Failure()
        }
    }

    /**
     * Enumerates the network types we can configure for.
     */
    enum class NetworkType {
        WIFI,
        CELLULAR,
        ANY
    }

    /**
     * Enumerates network conditions deemed restricted in some way,
     * shape or form by our requirements.
     */
    enum class Restriction {
        Metered,
        Roaming
    }
}
