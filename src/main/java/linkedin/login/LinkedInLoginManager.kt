/*
 * Runs a LinkedIn OAuth2 sign-in inside a LoginDialog and hands one LoginResult to the caller.
 * login stores the callback and shows the dialog on the main thread. shouldOverrideUrlLoading
 * catches the redirect, checks the state value and sends the code to fetchAccount. fetchAccount
 * exchanges the code for a token, and createSession loads the profile and saves the session. Every
 * outcome goes through postResult, which dismisses the dialog and then invokes the callback on the
 * main thread.
 */
package linkedin.login

import android.app.Activity
import android.webkit.WebView
import app.linkedin.api.LinkedInSession
import app.core.ThreadPools
import dialog.LoginDialog
import dialog.LoginDialog.LoginDialogListener
import app.ids.LinkedInComponent
import linkedin.R
import app.linkedin.model.Person
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.OAuthAsyncRequestCallback
import com.github.scribejava.core.oauth.OAuth20Service
import java.util.UUID
import app.util.AndroidUtils
import app.util.LogUtil
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class LinkedInLoginManager(
    private val component: LinkedInComponent,
    private val service: OAuth20Service = component.createOAuthService()
) : LoginDialogListener {

    /**
     * A random value made once for each manager. It is sent in the authorization URL and must come
     * back unchanged on the redirect.
     */
    private val state = UUID.randomUUID().toString()
    private var redirectHandled = false
    private var callback: (LoginResult) -> Unit = NoOpCallback
    private var dialogRef: WeakReference<LoginDialog> = WeakReference(null)

    /**
     * A null activity reports Cancelled at once, and the callback is never stored.
     */
    fun login(activity: Activity?, linkedInCallback: (LoginResult) -> Unit) {
        if (activity == null) {
            linkedInCallback(LoginResult.Cancelled)
            return
        }
        callback = linkedInCallback
        AndroidUtils.runOnMainThread { showDialog(activity) }
    }

    private fun showDialog(activity: Activity) {
        // The dialog is held only weakly, so a dialog that has already been collected is simply
        // skipped by dismiss and showLoading.
        val dialog = LoginDialog(activity, url = service.getAuthorizationUrl(state), listener = this)
        dialog.show()
        dialogRef = WeakReference(dialog)
    }

    /**
     * The lock covers only the posting. dispatchResult runs later on the main thread, outside it.
     */
    @Synchronized
    private fun postResult(result: LoginResult) {
        AndroidUtils.runOnMainThread { dispatchResult(result) }
    }

    private fun dispatchResult(result: LoginResult) {
        dialogRef.get()?.dismiss()
        callback(result)
        // Replaces the callback so that any later result does nothing instead of reaching the
        // caller twice.
        callback = ClearedCallback

        // Only failures, cancellations and load errors are reported to the login manager here.
        if (result !is LoginResult.Success) {
            component.getLoginManager().notifyLoginResult(false)
        }
    }

    //region LoginDialogListener
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        postResult(LoginResult.LoadFailed)
    }

    override fun onCancel() {
        postResult(LoginResult.Cancelled)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // True only if the last call returned false and the URL contains service.callback, so two
        // matching URLs in a row are not both intercepted.
        redirectHandled = !redirectHandled && url.contains(service.callback)

        if (redirectHandled) {
            view.stopLoading()
            // The redirect URL's authorization is parsed only if it still contains the callback.
            val auth = if (url.contains(service.callback)) service.extractAuthorization(url) else null
            // A null authorization, or a state differing from the one sent, ends the login as an error.
            if (auth != null && state == auth.state) {
                fetchAccount(service, auth.code)
            } else {
                postResult(LoginResult.Error())
            }
        }

        return redirectHandled
    }
    //endregion

    private fun fetchAccount(service: OAuth20Service, code: String?) {
        // A missing code ends the login with the helper's default error message, and no token
        // request is made.
        if (code == null) {
            postResult(LoginResult.Error(component.createOAuthHelper().defaultErrorMessage()))
            return
        }
        // The token exchange starts from the computation pool. The loading state is pushed back to
        // the main thread because it changes the dialog.
        ThreadPools.getComputationPool().executeAction {
            AndroidUtils.runOnMainThread { showLoading() }
            service.getAccessToken(code, object : OAuthAsyncRequestCallback<OAuth2AccessToken> {
                override fun onThrowable(throwable: Throwable) {
                    LogUtil.logDebug("LinkedInAttendeeApi", throwable.message)
                    postResult(LoginResult.Error(reason = throwable))
                }

                // createSession blocks on the profile request, so Success is posted only after the
                // profile has loaded and the account has been saved.
                override fun onCompleted(response: OAuth2AccessToken) {
                    val pair = createSession(response)
                    postResult(LoginResult.Success(pair.first, pair.second))
                }
            })
        }
    }

    private fun showLoading() {
        dialogRef.get()?.let {
            it.showLoadingState()
            it.setLoadingMessage(it.context.getString(R.string.loading))
        }
    }

    private fun createSession(tokenResponse: OAuth2AccessToken): Pair<Person, LinkedInSession> {
        val api = component.getApi()
        val profile = api.fetchPersonWithEmail(tokenResponse.accessToken).blockingGet()
        // expiresIn is in seconds. For example, 3600 becomes 3,600,000 ms added to the current
        // time, and a null value gives an expiry of right now.
        val expires = TimeUnit.SECONDS.toMillis((tokenResponse.expiresIn ?: 0).toLong())
        val session = LinkedInSession(
            profile.id,
            tokenResponse.accessToken,
            tokenResponse.refreshToken,
            System.currentTimeMillis() + expires
        )
        // The scope comes from a newly created OAuth service, not from the injected one, and it is
        // stored just before the session.
        component.createAccountStore().setAuthorizedScope(component.createOAuthService().defaultScope)
        component.createAccountStore().saveAccount(session)
        return Pair(profile, session)
    }

    private object NoOpCallback : (LoginResult) -> Unit {
        override fun invoke(p1: LoginResult) = Unit
    }

    /**
     * Does nothing, like NoOpCallback, but is a separate object, so the two can be told apart by
     * identity.
     */
    private object ClearedCallback : (LoginResult) -> Unit {
        override fun invoke(p1: LoginResult) = Unit
    }
}
