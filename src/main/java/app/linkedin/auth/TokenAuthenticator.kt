package app.linkedin.auth

import app.ids.LinkedInAccountStore
import app.linkedin.api.LinkedInSession
import com.github.scribejava.core.oauth.OAuth20Service
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import java.util.concurrent.TimeUnit

/**
 * Answers a 401 of the LinkedIn API by refreshing the stored access token once with the refresh
 * token; without one, or when the refresh fails, the call stays refused.
 */
class TokenAuthenticator(
    private val service: OAuth20Service,
    private val accountStore: LinkedInAccountStore
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.request.header("X-Token-Refreshed") != null) {
            return null
        }
        val account = accountStore.loadAccount() ?: return null
        val refreshToken = account.refreshToken ?: return null
        val token = runCatching { service.refreshAccessToken(refreshToken) }.getOrNull() ?: return null
        val expires = token.expiresIn?.let { TimeUnit.SECONDS.toMillis(it.toLong()) } ?: 0L
        accountStore.saveAccount(LinkedInSession(account.userId, token.accessToken,
            token.refreshToken ?: refreshToken, System.currentTimeMillis() + expires))
        return response.request.newBuilder()
            .header("Authorization", "Bearer ${token.accessToken}")
            .header("X-Token-Refreshed", "1")
            .build()
    }
}
