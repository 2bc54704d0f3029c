/*
 * Builds the OAuth token requests for an authorization-code login and for a refresh on top of
 * scribejava's OAuth20Service, filling every parameter by hand. Both requests go to authConfig's
 * access-token verb and endpoint. Both carry client_id, redirect_uri, an optional client_secret
 * and the constructor's scope, so credentials travel as request parameters. Only grant_type and
 * the grant value, code or refresh_token, differ between the two.
 */
package app.okta

import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.httpclient.HttpClient
import com.github.scribejava.core.httpclient.HttpClientConfig
import com.github.scribejava.core.model.OAuthRequest
import com.github.scribejava.core.oauth.AccessTokenRequestParams
import com.github.scribejava.core.oauth.OAuth20Service

/**
 * clientId, clientSecret, redirectUri and scope are kept as properties because both overrides read
 * them back while building requests.
 */
open class AuthorizationRequestFactory(
    val authConfig: DefaultApi20,
    val clientId: String,
    val clientSecret: String?,
    val redirectUri: String?,
    val scope: String?,
    val state: String?,
    responseType: String?,
    userAgent: String?,
    params: HttpClientConfig?,
    callback: HttpClient?
) : OAuth20Service(
    authConfig,
    clientId,
    clientSecret,
    redirectUri,
    scope,
    responseType,
    null,
    userAgent,
    params,
    callback
) {
    /**
     * Authorization-code token request; client_secret and scope are sent only when they are
     * non-null.
     */
    override fun createAccessTokenRequest(params: AccessTokenRequestParams): OAuthRequest {
        val config = authConfig
        val tokenRequest = OAuthRequest(config.accessTokenVerb, config.accessTokenEndpoint)
        tokenRequest.addParameter("client_id", clientId)
        tokenRequest.addParameter("code", params.code)
        tokenRequest.addParameter("redirect_uri", redirectUri)
        val clientSecret = this.clientSecret
        if (clientSecret != null) {
            tokenRequest.addParameter("client_secret", clientSecret)
        }
        // This is the scope fixed at construction, so every token request from this service asks
        // for the same scope.
        if (scope != null) {
            tokenRequest.addParameter("scope", scope)
        }
        tokenRequest.addParameter("grant_type", "authorization_code")
        return tokenRequest
    }

    /**
     * Same parameters as createAccessTokenRequest, but no code; refresh_token is omitted when null.
     */
    public override fun createRefreshTokenRequest(refreshToken: String?, requestScope: String?): OAuthRequest {
        val config = authConfig
        val tokenRequest = OAuthRequest(config.accessTokenVerb, config.accessTokenEndpoint)
        tokenRequest.addParameter("client_id", clientId)
        tokenRequest.addParameter("redirect_uri", redirectUri)
        val clientSecret = this.clientSecret
        if (clientSecret != null) {
            tokenRequest.addParameter("client_secret", clientSecret)
        }
        if (scope != null) {
            tokenRequest.addParameter("scope", scope)
        }
        if (refreshToken != null) {
            tokenRequest.addParameter("refresh_token", refreshToken)
        }
        // grant_type refresh_token tells the endpoint to exchange the refresh token instead of an
        // authorization code.
        tokenRequest.addParameter("grant_type", "refresh_token")
        return tokenRequest
    }
}
