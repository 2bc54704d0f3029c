package app.okta

open class AuthorizationRequestFactory(
    api: OktaAuthConfig,
    apiKey: String,
    clientId: String?,
    clientSecret: String?,
    redirectUri: String?,
    scope: String?,
    tokenUrl: String?,
    authorizeUrl: String?,
    params: cj.c_2?,
    callback: cj.b_2?
) : fj.a_2(
    api,
    apiKey,
    clientId,
    clientSecret,
    redirectUri,
    scope,
    tokenUrl,
    authorizeUrl,
    params,
    callback
) {
    /**
     * Authorization-code token request; client_secret and scope are sent only when j() and o()
     * return non-null.
     */
    override fun r(authCode: String): ej.e_2 {
        val config = B()
        val tokenRequest = ej.e_2(config.e(), config.c())
        tokenRequest.b("client_id", e())
        tokenRequest.b("code", authCode)
        tokenRequest.b("redirect_uri", k())
        val clientSecret = j()
        if (clientSecret != null) {
            tokenRequest.b("client_secret", clientSecret)
        }
        if (o() != null) {
            tokenRequest.b("scope", o())
        }
        tokenRequest.b("grant_type", "authorization_code")
        return tokenRequest
    }

    /**
     * Same parameters as r, but no code; refresh_token is omitted when null.
     */
    public override fun t(refreshToken: String?): ej.e_2 {
        val config = B()
        val tokenRequest = ej.e_2(config.e(), config.c())
        tokenRequest.b("client_id", e())
        tokenRequest.b("redirect_uri", k())
        val clientSecret = j()
        if (clientSecret != null) {
            tokenRequest.b("client_secret", clientSecret)
        }
        if (o() != null) {
            tokenRequest.b("scope", o())
        }
        if (refreshToken != null) {
            tokenRequest.b("refresh_token", refreshToken)
        }
        tokenRequest.b("grant_type", "refresh_token")
        return tokenRequest
    }
}
