package app.okta

import android.app.Activity
import android.content.Context
import android.util.Base64
import android.webkit.WebView
import app.auth.config.OAuthConfig
import app.core.SyncPrefs
import app.util.AndroidUtils
import app.util.LogUtil
import app.webdialog.WebDialog
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.model.OAuth2AccessToken
import common.ResultCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import oauth2.OAuthLoginBase
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

/**
 * The Okta OAuth 2.0 login (the "oauth" auth mode): the authorization page in a web dialog, the
 * code exchanged for tokens, the ID token's nonce checked, and the access token handed to the
 * event's sync login as the external token.
 */
abstract class OktaAttendeeApi(
    settings: OAuthConfig,
    context: Context,
) : OAuthLoginBase(settings) {

    override val settings: OAuthConfig = settings

    override val api: DefaultApi20
        get() = OktaAuthConfig(settings)

    protected val scope: CoroutineScope
        get() = coroutineScope

    /** Shows the login page of the request that [buildRequest] makes for the service. */
    abstract fun onServiceReady(service: AuthorizationRequestFactory)

    /** Exchanges the code of the callback URL for tokens. */
    abstract fun requestAccessToken(request: OktaRequest, service: AuthorizationRequestFactory, responseUrl: String)

    /** Stores the tokens of a code exchange (request set) or a refresh (request null). */
    abstract fun storeTokenResponse(request: OktaRequest?, response: OAuth2AccessToken)

    abstract fun createTokenRefresher(): OktaRefreshService

    override fun launchAuthorization(activity: Activity, service: AuthorizationRequestFactory) {
        inProgress = false
        onServiceReady(service)
    }

    /** The authorization URL with the service's state, a new nonce and, when enabled, PKCE. */
    protected open fun buildRequest(service: AuthorizationRequestFactory): OktaRequest {
        val nonce = UUID.randomUUID().toString()
        val params = HashMap<String, String>()
        settings.jsonObject?.let { extra -> extra.keys().forEach { params[it] = extra.optString(it) } }
        params["nonce"] = nonce
        val builder = service.createAuthorizationUrlBuilder().state(service.state).additionalParams(params)
        val pkce = if (OktaConfig().isPkceEnabled) builder.initPKCE().pkce else null
        return OktaRequest(builder.build(), nonce, pkce)
    }

    /** Hands the callback URL on to [requestAccessToken], once per authorization. */
    protected open fun createLoginListener(request: OktaRequest, service: AuthorizationRequestFactory): WebDialog.Listener {
        return object : WebDialog.Listener {
            override fun shouldInjectHtml(webView: WebView, url: String): Boolean = false

            override fun onHtmlReceived(html: String): Boolean = false

            override fun shouldOverrideUrl(webView: WebView, url: String): Boolean {
                if (!isCallbackUrl(url)) return false
                if (!inProgress) {
                    inProgress = true
                    requestAccessToken(request, service, url)
                }
                return true
            }

            override fun onHttpError(webView: WebView, code: Int, reason: String?, url: String) {
                onRequestFailed(service, url)
                showError()
                notifyResult(false)
            }

            override fun onCancelled() {
                completeAuthorization()
                notifyResult(null)
            }
        }
    }

    protected open fun onRequestFailed(service: AuthorizationRequestFactory, responseUrl: String) {
        onRedirect(service, responseUrl)
        completeAuthorization()
    }

    protected open fun onTokenError(e: Exception) {
        showError()
        notifyResult(false)
    }

    /** Closes the login page and the loading dialog. */
    protected open fun completeAuthorization() {
        AndroidUtils.runOnMainThread(Runnable { dialogRef.get()?.dismiss() })
        dismissDialogLater()
    }

    /** Tells every waiting login callback the result, on the main thread, once. */
    protected open fun notifyResult(success: Boolean?) {
        dismissDialogLater()
        val callbacks = pendingCallbacks.toList()
        pendingCallbacks.clear()
        AndroidUtils.runOnMainThread(Runnable { callbacks.forEach { it.onResult(success) } })
    }

    /** True when the request sent no nonce, or the ID token carries the same one. */
    protected open fun validateNonce(idToken: String, nonce: String?): Boolean {
        return nonce == null || nonce == readClaim(idToken, "nonce")
    }

    /**
     * Logs in to the event's sync service with the access token as the external token; an empty
     * user id is read from the token's SSO id claim (or the stored ID token's, when enabled).
     */
    open fun saveAccessToken(userId: String, accessToken: String, callback: ResultCallback = ResultCallback { notifyResult(it) }) {
        val prefs = SyncPrefs.getExternalPrefs()
        val config = OktaConfig()
        val ssoId = userId.ifEmpty {
            if (config.isEnableIdTokenSsoId) readClaim(prefs.getString("external_openid_id_token", ""), config.idTokenSsoIdKeyName)
            else readClaim(accessToken, config.accessTokenSsoIdKeyName)
        }
        prefs.putString("external_user_id", ssoId)
        prefs.putString("external_token", accessToken)
        syncAfterLogin(callback)
    }

    /**
     * An expired token is refreshed (or the attendee logged out) before the session check; a
     * refresh that cannot reach the sign-in service leaves the session for the next check.
     */
    override fun logoutIfExpired(activity: Activity) {
        scope.launch(Dispatchers.IO) {
            try {
                createTokenRefresher().synchronizedRefresh()
                AndroidUtils.runOnMainThread(Runnable { super.logoutIfExpired(activity) })
            } catch (e: IOException) {
                LogUtil.logDebug("OktaAttendeeApi", e.message)
            }
        }
    }

    private fun readClaim(token: String?, name: String): String? {
        val payload = token?.split('.')?.getOrNull(1) ?: return null
        return try {
            val json = String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
            JSONObject(json).optString(name, null)
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: JSONException) {
            null
        }
    }
}
