/*
 * Builds the token endpoint requests for the authorization-code exchange and for refresh, using
 * the client settings passed up to AuthorizationRequestFactory. Both requests take their verb and
 * endpoint from authConfig and add the client id and redirect URI, plus the client secret and
 * scope only when they are present.
 */
package oauth

import app.auth.config.OAuthConfig
import app.okta.AuthorizationRequestFactory
import app.okta.OktaAuthConfig
import java.util.UUID
import com.github.scribejava.core.model.OAuthRequest as TokenRequest
import com.github.scribejava.core.oauth.AccessTokenRequestParams
import com.github.scribejava.core.pkce.PKCE

/**
 * Each instance passes a new random UUID string to the parent constructor.
 */
class OAuthRequest(settings: OAuthConfig) : AuthorizationRequestFactory(
        OktaAuthConfig(settings),
        settings.clientId,
        settings.clientSecret,
        settings.callbackUrl,
        settings.scope(),
        UUID.randomUUID().toString(),
        settings.responseType,
        null,
        null,
        null
) {

    /**
     * Constructs the token request to use to retrieve a token
     *
     * @return the request instance
     */
    override fun createAccessTokenRequest(params: AccessTokenRequestParams): TokenRequest {
        val config = authConfig

        // Construct the token request
        val request = TokenRequest(config.accessTokenVerb, config.accessTokenEndpoint)

        // The parameters
        request.addParameter("client_id", clientId)
        request.addParameter("code", params.code)
        // The PKCE verifier is added only when the caller supplied one.
        params.pkceCodeVerifier?.let { request.addParameter(PKCE.PKCE_CODE_VERIFIER_PARAM, it) }
        request.addParameter("redirect_uri", redirectUri)

        // With a null secret, no client_secret parameter is sent.
        clientSecret?.let {
            request.addParameter("client_secret", it)
        }

        if (scope != null) {
            request.addParameter("scope", scope)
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
    override fun createRefreshTokenRequest(refreshToken: String?, requestScope: String?): TokenRequest {
        // Unlike the code exchange, this request carries no code or PKCE verifier, and
        // refresh_token is added only when it is non-null, so a null token sends the request
        // without it.
        val config = authConfig

        val request = TokenRequest(config.accessTokenVerb, config.accessTokenEndpoint)

        request.addParameter("client_id", clientId)
        request.addParameter("redirect_uri", redirectUri)

        clientSecret?.let {
            request.addParameter("client_secret", it)
        }

        if (scope != null) {
            request.addParameter("scope", scope)
        }

        if (refreshToken != null) {
            request.addParameter("refresh_token", refreshToken)
        }

        // The extras
        request.addParameter("grant_type", "refresh_token")

        return request
    }
}
