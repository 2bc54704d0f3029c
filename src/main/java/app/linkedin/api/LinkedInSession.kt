/*
 * Wraps a LinkedIn user id, access token, optional refresh token and expiry as an AuthSession
 * whose provider name is "li".
 */
package app.linkedin.api

import app.session.AuthSession

class LinkedInSession(userId: String,
                      accessToken: String,
                      refreshToken: String?,
                      expiresAt: Long) : AuthSession() {

    init {
        this.userId = userId
        this.accessToken = accessToken
        this.refreshToken = refreshToken
        this.expiresAt = expiresAt
    }

    override fun getProviderName(): String {
        return "li"
    }

}
