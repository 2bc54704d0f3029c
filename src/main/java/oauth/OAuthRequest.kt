package oauth

import app.auth.config.OAuthConfig
import app.okta.AuthorizationRequestFactory
import app.okta.OktaAuthConfig
import java.util.UUID
import token.TokenRequest

/**
 * A new random UUID is generated per instance, so each request object carries its own value.
 */
class OAuthRequest(settings: OAuthConfig) : AuthorizationRequestFactory(
        OktaAuthConfig(settings),
        settings.clientId,
        settings.redirectUri,
        settings.clientSecret,
        settings.scope(),
        UUID.randomUUID().toString(),
        settings.state,
        null,
        null,
        null
) {

    /**
     * Constructs the token request to use to retrieve a token
     *
     * @return the request instance
     */
    override fun createTokenRequest(code: String): TokenRequest {
        val config = authConfig

        // Construct the token request
        val request = TokenRequest(config.tokenEndpoint, config.verb)

        // The parameters
        request.addParameter("client_id", clientId)
        // Authorization-code exchange: the code is sent alongside client_id and redirect_uri.
        request.addParameter("code", code)
        request.addParameter("redirect_uri", redirectUri)

        // client_secret is sent only when configured; without one the request goes out with
        // client_id alone.
        clientSecret?.let {
            request.addParameter("client_secret", it)
        }

        // Scope is added only when set; otherwise the request carries no scope parameter.
        if (scope != null) {
            request.addScopeParameter("scope", scope)
        }

        // The extras
        request.addParameter("grant_type", "authorization_code")

        return request
    }

    /**
     * Constructs the refresh token request to use to refresh a token
     *
     * @return the request instance
     */
    override fun createRefreshRequest(refreshToken: String?): TokenRequest {
        val config = authConfig

        val request = TokenRequest(config.tokenEndpoint, config.verb)

        request.addParameter("client_id", clientId)
        // redirect_uri and scope are sent on refresh too, matching the code exchange.
        request.addParameter("redirect_uri", redirectUri)

        clientSecret?.let {
            request.addParameter("client_secret", it)
        }

        if (scope != null) {
            request.addScopeParameter("scope", scope)
        }

        // With a null refresh token the request is still built, without a refresh_token field.
        if (refreshToken != null) {
            request.addParameter("refresh_token", refreshToken)
        }

        // The extras
        request.addParameter("grant_type", "refresh_token")

        return request
    }
}
