/*
 * Supplies OAuth client settings by reading a Settings key each time a property is read, so
 * nothing is cached and changed settings show up on the next read.
 */
package app.auth.config

import app.res.Settings
import oauth2.OAuthDefaults
import org.json.JSONObject

open class DefaultOAuthConfig : OAuthConfig {
    override val clientSecret: String? get() = Settings.getString("AUTH_oauth_client_secret")
    /**
     * The `!!` here means a missing key throws NullPointerException only when this property is
     * read, not when the object is built.
     */
    override val clientId: String get() = Settings.getString("AUTH_oauth_client_id")!!
    override val baseUrl: String get() = Settings.getString("AUTH_oauth_base_url")!!
    override fun scope(): String? { return Settings.getString("AUTH_oauth_scope") }
    override val accessTokenEndpoint: String get() = Settings.getString("AUTH_oauth_access_token_endpoint")!!
    override val authorizeEndpoint: String get() = Settings.getString("AUTH_oauth_authorize_endpoint")!!
    override val callbackUrl: String? get() = Settings.getString("AUTH_oauth_callback_url")
    /**
     * Falls back to OAuthDefaults.DEFAULT_RESPONSE_TYPE when the key is absent.
     */
    override val responseType: String get() = Settings.getStringOrDefault("AUTH_oauth_response_type", OAuthDefaults.DEFAULT_RESPONSE_TYPE)
    override val loginCancelUrl: String? get() = Settings.getString("AUTH_login_cancel_url")
    override val loginErrorMessage: String get() = Settings.requireString("SEMANTICS_oauth_login_error_message", OAuthDefaults.LOGIN_FAILED_GENERIC_MSG)
    /**
     * This default never supplies a JSON object.
     */
    override val jsonObject: JSONObject? get() = null
}
