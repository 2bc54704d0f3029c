/*
 * Resolves the selected auth source from the stored auth_source setting. When the setting is
 * absent or unusable, it falls back to a default that depends on a resource flag.
 */
package app.proxy.auth

import android.util.Log
import app.config.AppConfig
import app.res.Settings
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Helper to get current auth source selection
 */
open class AuthSourceHelper {
    protected open val DEFAULT_SOURCE get() =
        if (AppConfig.isResourceFlagEnabled()) "eventbase" else "proxy"

    open val authSource: String
        get() {
            val authSource = Settings.getString("auth_source")
            if (authSource == null) {
                return DEFAULT_SOURCE
            }
            return try {
                // The setting may be a JSON object whose type field names the source, or a bare
                // JSON string. Any other JSON value, or text that throws JSONException, gives the
                // default.
                when (val json = JSONTokener(authSource).nextValue()) {
                    is JSONObject -> {
                        json.optString("type", DEFAULT_SOURCE)
                    }

                    is String -> json
                    else -> DEFAULT_SOURCE
                }
            } catch (e: JSONException) {
                Log.d("ProxyAuthSourceHelper", "getAuthSource: JSONException: ${e.message}")
                DEFAULT_SOURCE
            }
        }
    open val isProxyAuth: Boolean
        get() {
            val authSource = this.authSource
            // True only for the exact, case-sensitive value proxy.
            return authSource=="proxy"

        }
}
