/*
 * Keeps the chosen OAuth policy name in external sync preferences, returning OktaConfig's
 * b2c_policy until a value is stored. hasPolicies needs both policy settings to be present.
 */
package app.okta

import app.core.SyncPrefs
import common.PreferenceEditor

class OauthPolicyStore {
    var oauthPolicy: String?
        get() = preferences.getString("oauth_policy", config.b2cPolicy)
        set(policy) {
            preferences.putString("oauth_policy", policy)
        }

    private val config: OktaConfig = OktaConfig()
    private val preferences: PreferenceEditor = SyncPrefs.getExternalPrefs()
    fun hasPolicies(): Boolean {
        return config.b2cPolicy != null && config.b2cForgotPasswordPolicy != null
    }
}
