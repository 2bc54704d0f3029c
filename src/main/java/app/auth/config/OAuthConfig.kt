package app.auth.config

import org.json.JSONObject

/**
 * The settings of an OAuth 2.0 login: the client, the provider's endpoints, and what the login
 * screens show.
 */
interface OAuthConfig {
    val clientId: String
    val clientSecret: String?
    val baseUrl: String
    val accessTokenEndpoint: String
    val authorizeEndpoint: String
    val callbackUrl: String?
    val responseType: String
    val loginCancelUrl: String?
    val loginErrorMessage: String
    val jsonObject: JSONObject?

    fun scope(): String?
}
