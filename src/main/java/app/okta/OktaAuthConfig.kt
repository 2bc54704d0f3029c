/*
 * Gives scribejava its endpoints, token extractor and client authentication from an OAuthConfig.
 * It picks between two modes on each call through OauthPolicyStore.hasPolicies(). With policies
 * set, endpoints sit under baseUrl plus the stored policy, and IdTokenParser reads the response.
 * Otherwise endpoints hang directly off baseUrl and the OpenID extractor is used.
 */
package app.okta

import android.net.Uri
import app.auth.config.OAuthConfig
import com.github.scribejava.apis.openid.OpenIdJsonTokenExtractor
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.extractors.OAuth2AccessTokenJsonExtractor
import com.github.scribejava.core.extractors.TokenExtractor
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.oauth2.clientauthentication.ClientAuthentication
import com.github.scribejava.core.oauth2.clientauthentication.RequestBodyAuthenticationScheme

class OktaAuthConfig(private val settings: OAuthConfig) :
    DefaultApi20() {

    private val policyStore: OauthPolicyStore

    init {
        policyStore = OauthPolicyStore()
    }

    private val baseUrl: String
        get() = settings.baseUrl

    override fun getAccessTokenEndpoint(): String {
        var builder = if (policyStore.hasPolicies()) {
            // Example: baseUrl .../tenant, policy p1 and token path token give
            // .../tenant/p1/token; without policies the same inputs give .../tenant/token.
            Uri.parse(policyUrl).buildUpon()
        } else {
            Uri.parse(baseUrl).buildUpon()
        }
        // appendEncodedPath adds the configured path as given, without encoding it again.
        return builder.appendEncodedPath(settings.accessTokenEndpoint).toString()
    }

    /**
     * Policy mode swaps in IdTokenParser for the OpenID extractor, which keeps the id_token.
     */
    override fun getAccessTokenExtractor(): TokenExtractor<OAuth2AccessToken> {
        return if (policyStore.hasPolicies()) IdTokenParser() else OpenIdJsonTokenExtractor.instance()
    }

    override fun getAuthorizationBaseUrl(): String {
        var builder = if (policyStore.hasPolicies()) {
            Uri.parse(policyUrl).buildUpon()
        } else {
            Uri.parse(baseUrl).buildUpon()
        }
        return builder.appendEncodedPath(settings.authorizeEndpoint).toString()
    }

    override fun getClientAuthentication(): ClientAuthentication {
        // The client id and secret are sent in the request body rather than in an Authorization
        // header.
        return RequestBodyAuthenticationScheme.instance()
    }

    private val policyUrl: String
        private get() {
            val builder = Uri.parse(settings.baseUrl).buildUpon()
            return builder.appendEncodedPath(policyStore.oauthPolicy).toString()
        }
}
