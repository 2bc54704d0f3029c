package oauth

import app.config.SemanticsStrings
import app.ids.LinkedInConfig
import app.res.Settings

/**
 * The LinkedIn client's OAuth 2.0 settings: the event's client id and secret and its callback
 * address (API_linkedin_client_id, API_linkedin_client_secret, API_linkedin_callback_url), the
 * permission scope, and the message of a failed login.
 */
open class OAuthHelper(private val config: LinkedInConfig) {

    open val apiKey: String
        get() = Settings.getString("API_linkedin_client_id", "")

    open val apiSecret: String
        get() = Settings.getString("API_linkedin_client_secret", "")

    open val callbackUrl: String?
        get() = Settings.getString("API_linkedin_callback_url")

    open val scope: String
        get() = config.getPermissionScope()

    open fun defaultErrorMessage(): String = SemanticsStrings.loginErrorGenericMessage()
}
