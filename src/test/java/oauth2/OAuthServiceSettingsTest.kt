/*
 * Checks that OAuthServiceSettings copies an OAuthConfig into the scribejava service settings. A
 * fixed Config supplies the client id, endpoints and response type, while the secret, callback and
 * scope vary between cases. A minimal DefaultApi20 provides the endpoint URLs that build needs.
 */
package oauth2

import app.auth.config.OAuthConfig
import com.github.scribejava.core.builder.api.DefaultApi20
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class OAuthServiceSettingsTest {

    private class Config(
        override val clientSecret: String?,
        override val callbackUrl: String?,
        private val scope: String?
    ) : OAuthConfig {
        override val clientId = "client"
        override val baseUrl = "https://login.example"
        override val accessTokenEndpoint = "token"
        override val authorizeEndpoint = "authorize"
        override val responseType = "code"
        override val loginCancelUrl: String? = null
        override val loginErrorMessage = "Login failed"
        override val jsonObject: JSONObject? = null
        override fun scope() = scope
    }

    private object Api : DefaultApi20() {
        override fun getAccessTokenEndpoint() = "https://login.example/token"
        override fun getAuthorizationBaseUrl() = "https://login.example/authorize"
    }

    @Test
    fun blankOrMissingSettingsAreLeftUnset() {
        val full = OAuthServiceSettings(Config("secret", "app://callback", "openid profile")).build(Api)
        assertEquals("client", full.apiKey)
        assertEquals("secret", full.apiSecret)
        assertEquals("app://callback", full.callback)
        assertEquals("openid profile", full.defaultScope)
        assertEquals("code", full.responseType)

        // A callback of only spaces and an empty scope both come out as null rather than as empty
        // text. The null secret is passed in but is not checked.
        val bare = OAuthServiceSettings(Config(null, "  ", "")).build(Api)
        assertNull(bare.callback)
        assertNull(bare.defaultScope)
    }
}
