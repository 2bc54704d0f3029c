/*
 * Extends the parent attendee API so that the "linkedin" source runs photo and profile import
 * through a login flow from the injected component, while other sources use the parent's handling.
 * For web login, presentLogin keeps a weak reference to the activity and queues the callback, and
 * onServiceReady then opens a dialog on the main thread. requestAccessToken checks the redirect,
 * exchanges the code for tokens off the main thread, checks the nonce and stores the result.
 * storeTokenResponse sets the expiry from the configured refresh interval, and the token refresher
 * returned here also calls it with a null request.
 */
package oauth

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.auth.config.OAuthConfig
import app.core.SyncPrefs
import app.extensions.getAppComponent
import app.extensions.getProduct
import app.ids.LinkedInComponent
import app.okta.OktaAttendeeApi
import app.okta.OktaRequest
import app.util.AndroidUtils
import app.util.LogUtil
import common.ResultCallback
import com.selbero.azimov.services.ShareType
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.github.scribejava.apis.openid.OpenIdOAuth2AccessToken
import org.json.JSONObject
import app.okta.AuthorizationRequestFactory
import com.github.scribejava.core.exceptions.OAuthException
import com.github.scribejava.core.model.OAuth2AccessToken
import validation.InvalidNonceException
import com.github.scribejava.core.oauth.AccessTokenRequestParams

/**
 * Okta attendee API that also recognizes LinkedIn as an auth flow
 */
class LinkedInOktaAttendeeApi(
        settings: OAuthConfig,
        private val context: Context,
        private val linkedInComponent: LinkedInComponent = getAppComponent(getProduct(), LinkedInComponent::class),
) : OktaAttendeeApi(settings, context) {

    /**
     * Built on first use and then reused, so createTokenRefresher returns the same instance on
     * every call.
     */
    private val tokenRefresher by lazy { TokenRefresher(context, this) }

    override fun onAuthFlow(activity: Activity, source: ShareType, onFinishListener: ResultCallback) {
        // Compares the string form of source, so only a source whose toString is exactly
        // "linkedin" takes the photo-import flow.
        when (source.toString()) {
            "linkedin" -> {
                linkedInComponent.createLoginFlow().importPhoto(this, activity, onFinishListener)
            }
            else -> {
                super.onAuthFlow(activity, source, onFinishListener)
            }
        }
    }

    override fun fetchAttendees(activity: Activity, onFinishListener: ResultCallback) {
        linkedInComponent.createLoginFlow().importProfile(this, activity, onFinishListener)
    }

    /**
     * A null source prints as "null" in Kotlin, so it reaches the parent's cancel handling, while
     * a cancelled "linkedin" flow falls back to profile import instead.
     */
    override fun onAuthFlowCancelled(activity: Activity, source: ShareType?, onFinishListener: ResultCallback) {
        if (source.toString() == "linkedin") {
            fetchAttendees(activity, onFinishListener)
        } else {
            super.onAuthFlowCancelled(activity, source, onFinishListener)
        }
    }

    override fun presentLogin(activity: FragmentActivity, onFinishListener: ResultCallback) {
        activityRef = WeakReference(activity)
        pendingCallbacks.add(onFinishListener)
        // Each OAuthRequest gets a fresh random UUID string when it is constructed.
        launchAuthorization(activity, OAuthRequest(settings))
    }

    override fun storeTokenResponse(request: OktaRequest?, response: OAuth2AccessToken) {
        // Expiry is now plus the interval in milliseconds; with the default of 3600 seconds this
        // adds 3,600,000 ms.
        val expiresAt = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(
            RefreshIntervalConfig().getRefreshIntervalSeconds()
        )
        super.saveTokens(response.accessToken, response.refreshToken, expiresAt)

        val preferences = SyncPrefs.getExternalPrefs()
        if (response is OpenIdOAuth2AccessToken) {
            preferences.putString(
                    "external_openid_id_token",
                    response.openIdToken
            )
        }
        // PKCE values are written even when request is null, as on refresh, and in that case null
        // is passed for both.
        preferences.putString(
                "pkce_code_challenge",
                request?.pkce?.codeChallenge
        )

        preferences.putString(
                "pkce_code_verifier",
                request?.pkce?.codeVerifier
        )
    }

    override fun onServiceReady(service: AuthorizationRequestFactory) {
        val request = buildRequest(service)
        // If the activity was collected before this runs, no dialog is shown and no result is
        // reported here.
        AndroidUtils.runOnMainThread {
            val activity = activityRef.get()
            if (activity != null) {
                val dialog = WebLoginDialog(activity, request.authorizationUrl, createLoginListener(request, service))
                dialogRef = WeakReference(dialog)
                dialog.show()
            }
        }
    }

    override fun requestAccessToken(request: OktaRequest, service: AuthorizationRequestFactory, responseUrl: String) {
        val authorization = extractAuthorization(service, responseUrl)
        // A missing or mismatched authorization in the redirect URL fails before any network call
        // is made.
        if (authorization == null || !matchesAuthorization(service, authorization)) {
            onRequestFailed(service, responseUrl)
            notifyResult(false)
            return
        }
        val code = URLDecoder.decode(authorization.code, "UTF-8")
        if (code == null) {
            completeAuthorization()
            notifyResult(false)
            return
        }

        // The loading dialog is requested before the exchange starts, and the network call itself
        // runs on the IO dispatcher.
        showLoadingDialogLater()
        scope.launch {
            var response: OAuth2AccessToken? = null
            try {
                response = withContext(Dispatchers.IO) {
                    service.getAccessToken(AccessTokenRequestParams.create(code).pkceCodeVerifier(request.pkce?.codeVerifier))
                }
            } catch (e: OAuthException) {
                onRequestFailed(service, responseUrl)
                // Result reporting for this case is left to onTokenError; unlike the other
                // failures, notifyResult is not called here.
                onTokenError(e)
            } catch (e: IOException) {
                LogUtil.logWarning("SalesforceAttendeeApi", e.message)
                onRequestFailed(service, responseUrl)
                notifyResult(false)
            }
            // After an OAuthException response stays null, so nothing below runs.
            response?.let {
                val accessToken = JSONObject(it.rawResponse).getString("access_token")
                val idToken = JSONObject(it.rawResponse).getString("id_token")
                try {
                    // The id token must match the nonce saved on the request, and a mismatch is
                    // handled within this block as a failed login.
                    if (!validateNonce(idToken, request.nonce)) {
                        throw InvalidNonceException("Failed to validate nonce")
                    }
                    storeTokenResponse(request, it)
                    saveAccessToken("", accessToken)
                } catch (e: InvalidNonceException) {
                    LogUtil.logWarning("SalesforceAttendeeApi", e.message)
                    onRequestFailed(service, responseUrl)
                    notifyResult(false)
                }
            }
        }
    }

    override fun createTokenRefresher(): TokenRefresher {
        return tokenRefresher
    }

    companion object
}
