package app.okta

import android.content.Context
import app.auth.config.OAuthConfig
import app.core.SyncPrefs
import com.selbero.azimov.services.AttendeeService
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

open class OktaRefreshService(
    context: Context,
    val attendeeApi: OktaAttendeeApi,
) {

    protected open val settings: OAuthConfig = OAuthSettingsOverride()

    protected open fun getOktaApi(): AuthorizationRequestFactory = AuthorizationRequestFactory(
        authConfig = OktaAuthConfig(settings),
        clientId = settings.clientId,
        clientSecret = settings.clientSecret,
        redirectUri = settings.callbackUrl, // setup callback uri
        scope = settings.scope(), // setup scope
        state = UUID.randomUUID().toString(), // generate random state
        responseType = settings.responseType, // setup response type
        null,
        null,
        null,
    )

    protected open fun isRefreshDue(): Boolean {
        // A refresh is due once the stored token expiry has passed for an authenticated attendee.
        if (AttendeeService.getInstance().isAuthenticated() && SyncPrefs.getExternalTokenExpires() <= System.currentTimeMillis()) {
            return true
        }
        return false
    }

    protected open fun refreshAuth(refreshAuthOnFinishListener: (Boolean) -> Unit) {
        try {
            // Fetch fresh auth and ID Tokens using OAuth request service
            val tokenResponse = getOktaApi().refreshAccessToken(SyncPrefs.getExternalRefreshToken())

            val idToken = JSONObject(tokenResponse.rawResponse).getString("id_token")
            // Save the refreshed tokens, then sign in again with the new ID token
            attendeeApi.storeTokenResponse(null, tokenResponse)
            // A re-login that does not report true ends in logout, and the listener still receives
            // the result.
            attendeeApi.saveAccessToken("", idToken) { success ->
                if (success != true) {
                    attendeeApi.performLogout()
                }
                refreshAuthOnFinishListener(success)
            }

        } catch (e: IOException) {
            // An unreachable sign-in service is left to the caller, which keeps the session.
            throw e
        } catch (e: Exception) {
            // If refresh fails, user must log in again
            attendeeApi.performLogout()
            refreshAuthOnFinishListener(false)
        }
    }

    /**
     * FUNCTIONS FOR SYNC
     */
    suspend fun synchronizedRefresh() {
        // MUTEX lives in the companion object, so every instance shares one lock. Callers queued
        // behind a refresh recheck isRefreshDue once they get the lock, and then skip a refresh
        // that has already happened.
        MUTEX.lock()
        try {
            if (isRefreshDue()) {
                // Suspends while holding the lock until refreshAuth invokes its listener, so the
                // lock is released only after that callback.
                suspendCoroutine<Boolean> { continuation ->
                    refreshAuth(RefreshContinuation(continuation))
                }
            }
        } finally {
            MUTEX.unlock()
        }
    }

    private class RefreshContinuation(
        private val continuation: Continuation<Boolean>
    ) : (Boolean) -> Unit {
        /**
         * A continuation may be resumed only once; a second resume throws, so the listener must
         * fire once per refresh.
         */
        override fun invoke(success: Boolean) {
            continuation.resume(true)
        }
    }

    companion object {
        private val MUTEX = Mutex()
    }
}
