/*
 * Exposes Okta-related Settings keys as properties that read Settings on every access. Flags
 * default to false, and requireString keys pass a string resource or a literal as their default.
 * The two b2c policy values are null when unset, which is what OauthPolicyStore.hasPolicies
 * checks. Open members can be overridden by subclasses.
 */
package app.okta

import app.res.Settings

open class OktaConfig {
    open val isPkceEnabled: Boolean
        get() = Settings.getBoolean("pkce_enabled", false)
    open val invalidLoginButton: String
        get() = Settings.requireString("SEMANTICS_okta_invalid_login_button", R.string.ok)
    open val invalidLoginMessage: String
        get() = Settings.requireString("SEMANTICS_okta_invalid_login_message", R.string.invalid_login_message)
    val invalidLoginTitle: String
        get() = Settings.requireString("SEMANTICS_okta_invalid_login_title", R.string.invalid_login_title)
    val jwtAudience: String
        get() = Settings.requireString("jwt_audience", "api://default")
    val b2cPolicy: String?
        get() = Settings.getString("b2c_policy")
    val b2cForgotPasswordPolicy: String?
        get() = Settings.getString("b2c_forgot_password_policy")
    open val isEnableIdTokenSsoId: Boolean
        get() = Settings.getBoolean("CONFIG_enable_id_token_sso_id", false)
    open val idTokenSsoIdKeyName: String
        get() = Settings.requireString("API_okta_id_token_sso_id_key_name", "email")
    /**
     * The id-token and access-token SSO id key names default to email and uid respectively.
     */
    open val accessTokenSsoIdKeyName: String
        get() = Settings.requireString("API_okta_access_token_sso_id_key_name", "uid")
    open val isLoginWithExternalBrowser: Boolean
        get() = Settings.getBoolean("CONFIG_login_with_external_browser", false)
}
