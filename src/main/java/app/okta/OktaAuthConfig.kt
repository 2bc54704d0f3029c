package app.okta

import android.net.Uri
import app.auth.config.OAuthConfig

class OktaAuthConfig(private val settings: OAuthConfig) :
    zi.b_2() {

    private val policyStore: OauthPolicyStore

    init {
        policyStore = OauthPolicyStore()
    }

    private val baseUrl: String
        get() = settings.baseUrl

    /**
     * With both b2c policies set, the path hangs off baseUrl plus the stored policy, e.g.
     * base/policy/token_path; otherwise off baseUrl alone.
     */
    override fun c(): String {
        var builder = if (policyStore.hasPolicies()) {
            Uri.parse(policyUrl).buildUpon()
        } else {
            Uri.parse(baseUrl).buildUpon()
        }
        return builder.appendEncodedPath(settings.accessTokenEndpoint).toString()
    }

    /**
     * Policy mode swaps in IdTokenParser for xi.a_2.i().
     */
    override fun d(): bj.b_2<ej.a_2> {
        return if (policyStore.hasPolicies()) IdTokenParser() else xi.a_2.i()
    }

    override fun f(): String {
        var builder = if (policyStore.hasPolicies()) {
            Uri.parse(policyUrl).buildUpon()
        } else {
            Uri.parse(baseUrl).buildUpon()
        }
        return builder.appendEncodedPath(settings.authorizeEndpoint).toString()
    }

    override fun h(): gj.a_2 {
        return gj.b_2.b()
    }

    /**
     * Rebuilt on each access, so a changed oauthPolicy applies to the next URL.
     */
    private val policyUrl: String
        private get() {
            val builder = Uri.parse(settings.baseUrl).buildUpon()
            return builder.appendEncodedPath(policyStore.oauthPolicy).toString()
        }
}
