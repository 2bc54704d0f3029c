/*
 * Tracks LinkedIn login from a stored account and opens the login screen at most once while a
 * login is pending. Callers of awaitLogin wait for the next result passed to notifyLoginResult.
 */
package app.ids

import android.webkit.CookieManager
import app.events2.Nav
import app.util.AndroidUtils
import app.util.ReplaceInfoUtil
import com.selbero.azimov.services.AttendeeService
import bus.EventBus
import com.squareup.otto.Subscribe
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean

open class SessionManager(private val accountManager: LinkedInAccountStore) {
    private val loginSubject = PublishSubject.create<Boolean>()
    private val loginStarted = AtomicBoolean()

    init {
        AndroidUtils.runOnMainThread { EventBus.register(this) }
    }

    private fun openLinkedInLogin() {
        ReplaceInfoUtil.postInfo(
            Nav("/login_linkedin")
        )
    }

    @Subscribe
    fun attendeeLogout(onAttendeeLogout: AttendeeService.LogoutOptions) {
        logout()
    }

    open fun isLoggedIn(): Boolean {
        val account = accountManager.loadAccount()
        // expiresAt is compared to epoch milliseconds, so a token at or past its expiry counts as
        // logged out.
        return (account != null
                && account.accessToken != null
                && account.expiresAt > System.currentTimeMillis())
    }

    open fun awaitLogin(): Single<Boolean> {
        // Only one login screen is opened while a login is in progress
        if (!loginStarted.getAndSet(true)) {
            AndroidUtils.runOnMainThread { openLinkedInLogin() }
        }
        // The subject does not replay, so the returned Single misses any result sent before it is
        // subscribed.
        return loginSubject.firstOrError()
    }

    open fun logout() {
        accountManager.saveAccount(null)
        CookieManager.getInstance().removeAllCookies(null)
    }

    fun notifyLoginResult(loggedIn: Boolean) {
        // The flag is cleared before emitting, so a subscriber reacting to a failed result can
        // start a new login.
        loginStarted.set(false)
        loginSubject.onNext(loggedIn)
    }
}
