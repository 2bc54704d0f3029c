package app.okta

import app.auth.config.DefaultOAuthConfig
import app.res.Settings
import org.json.JSONObject

/**
 * Each value comes from Settings when that key is present, else from DefaultOAuthConfig. Keys
 * differ from method names: token_path, authorize_path and redirect_uri feed the endpoint and
 * callback getters.
 */
open class OAuthSettingsOverride : DefaultOAuthConfig() {
    override fun getResponseType(): String {
        return Settings.getString("response_type") ?: super.getResponseType()
    }

    override fun getClientId(): String {
        return Settings.getString("client_id") ?: super.getClientId()
    }

    override fun getJsonObject(): JSONObject {
        return Settings.getJSONObject("additional_parameters", null) ?: super.getJsonObject()
    }

    override fun getBaseUrl(): String {
        return Settings.getString("base_url") ?: super.getBaseUrl()
    }

    override fun getClientSecret(): String {
        return Settings.getString("client_secret") ?: super.getClientSecret()
    }

    override fun getAccessTokenEndpoint(): String {
        return Settings.getString("token_path") ?: super.getAccessTokenEndpoint()
    }

    override fun getAuthorizeEndpoint(): String {
        return Settings.getString("authorize_path") ?: super.getAuthorizeEndpoint()
    }

    override fun getCallbackUrl(): String {
        return Settings.getString("redirect_uri") ?: super.getCallbackUrl()
    }

    override fun scope(): String {
        return Settings.getString("scope") ?: super.scope()
    }
}
