/*
 * Replaces each DefaultOAuthConfig value with the matching Settings entry when Settings returns
 * non-null, and otherwise falls back to the parent value. The getters read Settings on every
 * access, so a changed setting shows up on the next read.
 */
package app.okta

import app.auth.config.DefaultOAuthConfig
import app.res.Settings
import org.json.JSONObject

open class OAuthSettingsOverride : DefaultOAuthConfig() {
    override val responseType: String get() {
        // Only null falls back: a setting stored as an empty string is returned as is.
        return Settings.getString("response_type") ?: super.responseType
    }

    override val clientId: String get() {
        return Settings.getString("client_id") ?: super.clientId
    }

    override val jsonObject: JSONObject? get() {
        return Settings.getJSONObject("additional_parameters") ?: super.jsonObject
    }

    override val baseUrl: String get() {
        return Settings.getString("base_url") ?: super.baseUrl
    }

    override val clientSecret: String? get() {
        return Settings.getString("client_secret") ?: super.clientSecret
    }

    override val accessTokenEndpoint: String get() {
        return Settings.getString("token_path") ?: super.accessTokenEndpoint
    }

    override val authorizeEndpoint: String get() {
        return Settings.getString("authorize_path") ?: super.authorizeEndpoint
    }

    override val callbackUrl: String? get() {
        return Settings.getString("redirect_uri") ?: super.callbackUrl
    }

    override fun scope(): String? {
        return Settings.getString("scope") ?: super.scope()
    }
}
