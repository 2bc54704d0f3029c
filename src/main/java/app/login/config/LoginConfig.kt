package app.login.config

import android.net.Uri
import app.config.AppConfig
import app.core.ConfigAccess
import app.res.Settings

/**
 * The login screen's settings: the captcha page that runs before a login email is asked for
 * (url, empty for none), the forgot-password link (uri) and whether it opens in the external
 * browser, and whether the login-email form comes first.
 */
data class LoginConfig(
    val url: String = "",
    val uri: Uri? = null,
    val isExternal: Boolean = true,
    val isPasswordless: Boolean = false
) {
    companion object {
        /** Read from the event's settings. */
        fun fromSettings(): LoginConfig {
            val access = ConfigAccess()
            return LoginConfig(
                url = Settings.getString("CONFIG_login_recaptcha_url", ""),
                uri = if (access.isLiveMode) Uri.parse(access.buildPasswordResetUrl("")) else null,
                isExternal = AppConfig.isPasswordRecoveryOpenExternal(),
                isPasswordless = access.isSecureMode
            )
        }
    }
}
