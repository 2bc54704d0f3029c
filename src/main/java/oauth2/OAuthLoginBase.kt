/*
 * Shared OAuth 2 login flow for an attendee API: subclasses supply the settings, the API
 * description and how authorization is launched, and may override the open hooks for callback
 * detection, token storage and cleanup. startLogin resets the progress flag, wipes the stored
 * session (tokens, service instances, cookies, user id) and then launches authorization from the
 * held activity with a newly created request factory. The activity, loading dialog fragment and
 * web dialog are held only through weak references, so each use first checks that they still
 * exist. The loading dialog and error toast are handled through AndroidUtils.runOnMainThread.
 */
package oauth2

import android.app.Activity
import android.webkit.CookieManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.core.SyncPrefs
import app.proxy.auth.ProxyAttendeeApi
import app.ui.DialogLauncher
import app.util.AndroidUtils
import app.util.LogUtil
import com.selbero.azimov.services.AttendeeService
import toast.Analytics
import app.auth.config.OAuthConfig
import common.ResultCallback
import app.okta.AuthorizationRequestFactory
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.model.OAuth2Authorization
import java.util.UUID
import java.lang.ref.WeakReference

/**
 * Base functionality for logging in using oauth 2 and responding to webview callbacks
 *
 */
public abstract class OAuthLoginBase(
    config: OAuthConfig
) : ProxyAttendeeApi() {

    // --------------------------------------------------------------------------
    // Members
    // --------------------------------------------------------------------------

    protected var activityRef = WeakReference<FragmentActivity>(null)

    protected val pendingCallbacks = HashSet<ResultCallback>()
    protected var fragmentRef = WeakReference<DialogFragment>(null)
    protected var dialogRef = WeakReference<OAuthWebDialog>(null)
    /**
     * Reset to false at the start of every startLogin call.
     */
    protected var inProgress = false

    private val config: OAuthConfig = config

    // --------------------------------------------------------------------------
    // Abstract Methods
    // --------------------------------------------------------------------------

    /**
     * Get the endpoint settings for oauth 2
     */
    protected abstract val settings: OAuthConfig

    /**
     * Get the api settings of this api
     */
    protected abstract val api: DefaultApi20

    /**
     * Launches the authorization of the api.
     *
     * @param activity  the activity to launch from
     * @param service   oauth service
     */
    protected abstract fun launchAuthorization(activity: Activity, service: AuthorizationRequestFactory)

    // --------------------------------------------------------------------------
    // Overridable Functions
    // --------------------------------------------------------------------------

    /**
     * Determines if we allow external browsers or require internal webviews
     */
    protected open fun allowsExternalBrowser(): Boolean {
        // Default keeps login inside internal web views; subclasses return true to permit an
        // external browser.
        return false
    }

    protected open fun isCallbackUrl(url: String): Boolean {
        val callbackUrl = settings.callbackUrl
        return callbackUrl != null && !callbackUrl.isBlank() && url.startsWith(callbackUrl)
    }

    protected open fun extractAuthorization(service: AuthorizationRequestFactory, url: String): OAuth2Authorization? {
        // Returns null for any URL outside the service's callback prefix, so only callback
        // redirects reach extractAuthorization.
        return if (url.startsWith(service.callback)) service.extractAuthorization(url)
        else null
    }

    /**
     * Checks whether the authorization matches the service
     */
    protected open fun matchesAuthorization(service: AuthorizationRequestFactory, authorization: OAuth2Authorization): Boolean {
        // Compares the state held by the service with the state in the returned authorization;
        // they must be equal for a match.
        return service.state == authorization.state
    }

    /**
     * Performs any redirect logic
     */
    protected open fun onRedirect(service: AuthorizationRequestFactory, url: String) {
        // Do nothing
    }

    /**
     * Create the oauth service
     */
    protected open fun createService(): AuthorizationRequestFactory {
        val config = this.settings

        // Every call builds a new factory from the current settings with a fresh random UUID
        // string, so each login attempt gets a different value.
        return AuthorizationRequestFactory(this.api, config.clientId, config.clientSecret, config.callbackUrl, config.scope(), UUID.randomUUID().toString(), config.responseType, null, null, null)
    }

    /**
     * Save the oauth token data
     */
    protected open fun saveTokens(accessToken: String, refreshToken: String?, expires: Long?) {
        val prefs = SyncPrefs.getExternalPrefs()
        // The access token is always overwritten; the refresh token and expiry below are written
        // only when non-null, so a null leaves any earlier stored value in place.
        prefs.putString("external_token", accessToken)

        if (refreshToken != null) {
            prefs.putString("external_refresh_token", refreshToken)
        }

        if (expires != null) {
            prefs.putLong("external_token_expires", expires)
        }
    }

    /**
     * Clear the oauth token data
     */
    protected open fun clearTokens() {
        val prefs = SyncPrefs.getExternalPrefs()
        prefs.remove("external_token")
        // Also removes a refresh-token key under a different name that saveTokens does not write.
        prefs.remove("Sync_refresh_token")
        prefs.remove("external_refresh_token")
        prefs.remove("external_token_expires")
    }

    protected open fun clearCookies() {
        // Passing null means the completion of the cookie removal is not observed.
        CookieManager.getInstance().removeAllCookies(null)
    }

    // --------------------------------------------------------------------------
    // Final Methods
    // --------------------------------------------------------------------------

    /**
     * Start the login process to re-authorize the service
     */
    protected open fun startLogin() {
        this.inProgress = false

        // The old session is wiped before authorization starts, so earlier tokens and cookies are
        // not reused by the new login.
        this.clearSession()

        // Get the activity and launch the authorization
        this.activityRef.get()?.let {
            // If the activity has been collected or is finishing, no authorization is launched and
            // the call ends after clearing the session.
            if (!it.isFinishing) {
                this.launchAuthorization(it, this.createService())
            }
        }
    }

    /**
     * Clear the current OAuth 2.0 session
     */
    protected open fun clearSession() {
        this.clearTokens()

        // Clears AttendeeService instances between token and cookie removal; the user id is
        // removed last, after onSessionCleared runs.
        AttendeeService.clearInstances()

        this.clearCookies()
        this.onSessionCleared()

        SyncPrefs.getExternalPrefs().remove("external_user_id")
    }

    // --------------------------------------------------------------------------
    // Additional Methods
    // --------------------------------------------------------------------------

    protected open fun dismissDialogLater() {
        // Dismissal is wrapped in a Runnable and handed to AndroidUtils.runOnMainThread rather
        // than run on the caller's thread.
        AndroidUtils.runOnMainThread(Runnable { this.dismissDialog() })
    }

    protected open fun showLoadingDialogLater() {
        AndroidUtils.runOnMainThread(Runnable { this.showLoadingDialog() })
    }

    /**
     * The default message is read from settings each time the method is called without an
     * argument.
     */
    protected open fun showError(message: String = this.settings.loginErrorMessage) {
        AndroidUtils.runOnMainThread(Runnable { this.showToast(message) })
    }

    // --------------------------------------------------------------------------
    // Private Methods
    // --------------------------------------------------------------------------

    private fun dismissDialog() {
        // If the activity is gone, returns early and leaves fragmentRef untouched.
        val activity = this.activityRef.get() ?: return

        /*
         * Dismiss the loading dialog if it exists and is shown
         */
        val dialog = this.fragmentRef.get()

        if (dialog != null) {
            // Dismisses only a fragment that is still attached and whose activity is not
            // finishing; otherwise it is just forgotten.
            if (dialog.isAdded && !activity.isFinishing) {
                dialog.dismiss()
            }
        }

        // The reference is cleared whether or not a dismiss happened, so a second call does
        // nothing.
        this.fragmentRef.clear()
    }

    private fun showLoadingDialog() {
        /*
         * Make sure the activity is still available
         */
        val activity = this.activityRef.get() ?: return

        val dialog: DialogFragment = DialogLauncher.createMessageDialog(
            activity.getString(OAuthResIds.loadingMessage),
            0
        )
        // Not cancelable, so the user cannot close the loading dialog before the flow dismisses
        // it.
        dialog.setCancelable(false)

        try {
            // FragmentManager throws IllegalStateException when showing after the activity's state
            // is saved; that case is only logged here.
            dialog.show(activity.supportFragmentManager, null)
        } catch (e: IllegalStateException) {
            LogUtil.logDebug("OAuth20AttendeeApi", e.message)
        }

        // Stored even if show failed; dismissDialog then finds isAdded false and simply clears the
        // reference.
        this.fragmentRef = WeakReference<DialogFragment>(dialog)
    }

    private fun showToast(message: String) {
        Analytics.builder().setMessage(message).show()
    }

    public companion object
}
