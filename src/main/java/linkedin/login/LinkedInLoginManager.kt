package linkedin.login

import android.app.Activity
import android.webkit.WebView
import app.linkedin.api.LinkedInSession
import app.core.ThreadPools
import dialog.LoginDialog
import dialog.LoginDialog.LoginDialogListener
import app.ids.LinkedInComponent
import linkedin.R
import profile.Person
import app.util.AndroidUtils
import app.util.LogUtil
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class LinkedInLoginManager(
    private val component: LinkedInComponent,
    private val service: fj.a_2 = component.createOAuthService()
) : LoginDialogListener {

    private var redirectHandled = false
    private var callback: (LoginResult) -> Unit = NoOpCallback
    private var dialogRef: WeakReference<LoginDialog> = WeakReference(null)

    fun login(activity: Activity?, linkedInCallback: (LoginResult) -> Unit) {
        // With no activity the caller is told Cancelled at once, and no callback is kept.
        if (activity == null) {
            linkedInCallback(LoginResult.Cancelled)
            return
        }
        callback = linkedInCallback
        AndroidUtils.runOnMainThread { showDialog(activity) }
    }

    private fun showDialog(activity: Activity) {
        val dialog = LoginDialog(activity, url = service.D(), listener = this)
        dialog.show()
        // Held weakly so this manager does not keep the dialog or its activity alive.
        dialogRef = WeakReference(dialog)
    }

    @Synchronized
    private fun postResult(result: LoginResult) {
        // Results from worker threads move to the main thread before the dialog is dismissed.
        AndroidUtils.runOnMainThread { dispatchResult(result) }
    }

    private fun dispatchResult(result: LoginResult) {
        dialogRef.get()?.dismiss()
        callback(result)
        // Later results reach ClearedCallback and are dropped, so the caller hears back at most
        // once.
        callback = ClearedCallback

        // Only Success keeps the login manager; every other outcome releases it.
        if (result !is LoginResult.Success) {
            component.getLoginManager().release()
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
        // True only if the last call returned false and the URL contains service.k(), so two
        // matching URLs in a row are not both intercepted.
        redirectHandled = !redirectHandled && url.contains(service.k())

        if (redirectHandled) {
            view.stopLoading()
            val auth = if (url.contains(service.k())) service.u(url) else null
            // A null from u(), or auth.b() differing from service.N(), ends the login as an error.
            if (auth != null && service.N() == auth.b()) {
                fetchAccount(service, auth.a())
            } else {
                postResult(LoginResult.Error())
            }
        }

        return redirectHandled
    }
    //endregion

    private fun fetchAccount(service: fj.a_2, code: String?) {
        if (code == null) {
            postResult(LoginResult.Error(component.createOAuthHelper().defaultErrorMessage()))
            return
        }
        ThreadPools.getComputationPool().executeAction {
            AndroidUtils.runOnMainThread { showLoading() }
            service.y(code, object : ej.d_2<ej.a_2> {
                override fun b(throwable: Throwable) {
                    LogUtil.logDebug("LinkedInAttendeeApi", throwable.message)
                    postResult(LoginResult.Error(reason = throwable))
                }

                override fun a(response: ej.a_2) {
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

    private fun createSession(tokenResponse: ej.a_2): Pair<Person, LinkedInSession> {
        val api = component.getApi()
        val profile = api.fetchProfile(tokenResponse.b()).execute()
        // Converts seconds to milliseconds, so 3600 becomes 3,600,000, which is then added to now
        // to give an absolute expiry.
        val expires = TimeUnit.SECONDS.toMillis(tokenResponse.c().toLong())
        val session = LinkedInSession(
            profile.id,
            tokenResponse.b(),
            tokenResponse.d(),
            System.currentTimeMillis() + expires
        )
        component.createAccountStore().setOAuthKey(component.createOAuthService().o())
        component.createAccountStore().saveAccount(session)
        return Pair(profile, session)
    }

    private object NoOpCallback : (LoginResult) -> Unit {
        override fun invoke(p1: LoginResult) = Unit
    }

    private object ClearedCallback : (LoginResult) -> Unit {
        override fun invoke(p1: LoginResult) = Unit
    }
}
