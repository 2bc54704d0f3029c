package app.linkedin.auth

import app.ids.LinkedInAccountStore
import app.ids.LinkedInConfig
import app.ids.SessionManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Holds a LinkedIn call until the member is signed in: without a live session it opens the
 * LinkedIn sign-in and waits for its outcome; a refused sign-in fails the call. The scope that
 * the session was granted is remembered with it.
 */
class AuthInterceptor(
    private val config: LinkedInConfig,
    private val accountStore: LinkedInAccountStore,
    private val sessionManager: SessionManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!sessionManager.isLoggedIn() && !sessionManager.awaitLogin().blockingGet()) {
            throw IOException("LinkedIn sign-in refused")
        }
        if (accountStore.getAuthorizedScope() == null) {
            accountStore.setAuthorizedScope(config.getPermissionScope())
        }
        return chain.proceed(chain.request())
    }
}
