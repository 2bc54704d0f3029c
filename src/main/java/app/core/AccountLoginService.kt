/*
 * Bridges a login fragment to the LoginProvider contract: login wraps an authenticate call in an
 * Observable, and presentLogin shows one login dialog. Outcomes are reported through the callback
 * property inherited from a supertype. A login result or logout reaches only the callback stored
 * by the latest presentLogin call.
 */
package app.core

import androidx.fragment.app.FragmentActivity
import app.login.LoginV2DialogFragment
import app.util.AndroidUtils
import auth.LoginProvider
import common.ResultCallback
import com.selbero.azimov.Controller
import com.selbero.azimov.services.SyncLoginFragment
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

open class AccountLoginService : SyncLoginFragment(), LoginProvider {

    override fun login(username: String, password: String): Observable<Boolean> {
        // Observable.create runs its block once per subscriber, so each subscription starts a new
        // authenticate call, and nothing happens until something subscribes.
        return Observable.create<Boolean> { emitter ->
            performLogin(
                this,
                username,
                password,
                emitter,
            )
        }
    }

    override fun logout(): Completable {
        // Logout only passes a null result to the stored callback; the returned Completable
        // finishes at once.
        callback?.onResult(null)
        return Completable.complete()
    }

    override fun presentLogin(activity: FragmentActivity?, callback: ResultCallback?) {
        val fragmentManager: androidx.fragment.app.FragmentManager? = activity?.supportFragmentManager
        // A dialog already tagged "login" means one is showing, so the call is ignored and the
        // earlier callback is kept. With a null activity the callback is still stored, but
        // showLoginFragment shows nothing.
        if (fragmentManager == null || fragmentManager.findFragmentByTag("login") == null) {
            this.callback = callback
            AndroidUtils.runOnMainThread { showLoginFragment(activity) }
        }
    }

    companion object {

        private fun performLogin(
            service: AccountLoginService,
            username: String,
            password: String,
            emitter: ObservableEmitter<Boolean>,
        ) {
            service.authenticate(Controller.getAppContext(), username, password) {
                onLoginResult(
                    emitter,
                    service,
                    it,
                )
            }
        }

        private fun onLoginResult(emitter: ObservableEmitter<Boolean>, service: AccountLoginService, success: Boolean?) {
            // A null or false result both emit false before the stream completes, while the
            // callback gets the raw value, including null.
            emitter.onNext(success == true)
            emitter.onComplete()
            service.callback?.onResult(success)
        }

        private fun showLoginFragment(activity: FragmentActivity?) {
            // Showing a dialog after the activity has saved its state would throw, so the dialog
            // is skipped in that case.
            if (activity != null && !activity.supportFragmentManager.isStateSaved) {
                LoginV2DialogFragment()
                    .show(
                        activity.supportFragmentManager,
                        "login",
                    )
            }
        }
    }
}
