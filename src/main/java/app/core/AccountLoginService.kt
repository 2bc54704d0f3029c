package app.core

import androidx.fragment.app.h_2
import app.login.LoginV2DialogFragment
import app.util.AndroidUtils
import auth.LoginProvider
import callbacks.ResultCallback
import com.selbero.azimov.Controller
import com.selbero.azimov.services.SyncLoginFragment
import lt.b_2
import lt.r_2
import lt.s_2

open class AccountLoginService : SyncLoginFragment(), LoginProvider {

    override fun login(username: String, password: String): r_2<Boolean> {
        // The emitter gets exactly one value and then completes, from onLoginResult.
        return r_2.B<Boolean> { emitter ->
            performLogin(
                this,
                username,
                password,
                emitter,
            )
        }
    }

    override fun logout(): b_2 {
        // Any pending login callback receives null.
        callback?.onResult(null)
        return b_2.g()
    }

    override fun presentLogin(activity: h_2?, callback: ResultCallback?) {
        val fragmentManager: androidx.fragment.app.r_2? = activity?.u()
        // A dialog already tagged "login" blocks a second one, and it keeps its earlier callback.
        // With a null activity the callback is still replaced, but no dialog is shown.
        if (fragmentManager == null || fragmentManager.f0("login") == null) {
            this.callback = callback
            AndroidUtils.runOnMainThread { showLoginFragment(activity) }
        }
    }

    companion object {

        private fun performLogin(
            service: AccountLoginService,
            username: String,
            password: String,
            emitter: s_2<Boolean>,
        ) {
            service.authenticate(Controller.getAppContext(), username, password) {
                onLoginResult(
                    emitter,
                    service,
                    it,
                )
            }
        }

        private fun onLoginResult(emitter: s_2<Boolean>, service: AccountLoginService, success: Boolean?) {
            // Both null and false emit false, while the callback receives the raw value, including
            // null.
            emitter.onNext(success == true)
            emitter.onComplete()
            service.callback?.onResult(success)
        }

        private fun showLoginFragment(activity: h_2?) {
            // This uses the same "login" tag that presentLogin checks.
            if (activity != null && !activity.u().L0()) {
                LoginV2DialogFragment()
                    .W0(
                        activity.u(),
                        "login",
                    )
            }
        }
    }
}
