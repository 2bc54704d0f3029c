/*
 * Persists a LinkedIn session as four preference entries and rebuilds it on load, with the
 * authorized scope kept under its own key. Each method calls the preference supplier again, so it
 * works on whatever editor the supplier returns at that moment. loadAccount yields a session only
 * when both user id and access token are stored. saveAccount(null) acts as sign-out and also
 * clears the scope and a sync id key, while saving a real session leaves those two keys untouched.
 */
package app.ids

import app.linkedin.api.LinkedInSession
import common.PreferenceEditor

open class LinkedInAccountStore(private val preference: () -> PreferenceEditor) {

    companion object {

        /**
         * These strings are the stored key names, so renaming one makes values saved earlier
         * unreadable through this class.
         */
        private const val PREFS_LINKEDIN_ACCOUNT_USERID =
            "com.pritelor.integration.linkedin.account.userid"
        private const val PREFS_LINKEDIN_ACCOUNT_ACCESS_TOKEN =
            "com.pritelor.integration.linkedin.account.token.access"
        private const val PREFS_LINKEDIN_ACCOUNT_REFRESH_TOKEN =
            "com.pritelor.integration.linkedin.account.token.refresh"
        private const val PREFS_LINKEDIN_ACCOUNT_ACCESS_EXPIRE =
            "com.pritelor.integration.linkedin.account.token.expire"

        private const val PREFS_LINKEDIN_AUTHORIZED_SCOPE =
            "com.pritelor.integration.linkedin.authorized.scope"
        /**
         * Nothing in this class writes this key; it is only removed, in saveAccount(null).
         */
        private const val PREFS_SYNC_LINKEDIN_ID = "Sync_social_network_id"

    }

    open fun loadAccount() : LinkedInSession?{
        val preferences = preference()

        val userId = preferences.getString(PREFS_LINKEDIN_ACCOUNT_USERID, null)
        val accessToken = preferences.getString(PREFS_LINKEDIN_ACCOUNT_ACCESS_TOKEN, null)
        val refreshToken = preferences.getString(PREFS_LINKEDIN_ACCOUNT_REFRESH_TOKEN, null)
        // A missing expiry reads as 0L, so a session can still be built with expiresAt 0 when only
        // user id and token exist.
        val expiresAt = preferences.getLong(PREFS_LINKEDIN_ACCOUNT_ACCESS_EXPIRE, 0L)

        // The refresh token may be null; for example a stored user id with no access token returns
        // null instead of a half-built session.
        return if (userId != null && accessToken != null)
            LinkedInSession(userId, accessToken, refreshToken, expiresAt)
        else null
    }

    open fun getAuthorizedScope(): String? {
        return preference().getString(PREFS_LINKEDIN_AUTHORIZED_SCOPE, null)
    }

    /**
     * A null session signs out by removing every key; a non-null session overwrites the four
     * session keys only.
     */
    open fun saveAccount(session: LinkedInSession?) =
        if(session == null) {
            preference().run {
                remove(PREFS_LINKEDIN_ACCOUNT_USERID)
                remove(PREFS_LINKEDIN_ACCOUNT_ACCESS_TOKEN)
                remove(PREFS_LINKEDIN_ACCOUNT_REFRESH_TOKEN)
                remove(PREFS_LINKEDIN_ACCOUNT_ACCESS_EXPIRE)

                // Scope and sync id are cleared only on sign-out, not when a new session replaces
                // an old one.
                remove(PREFS_LINKEDIN_AUTHORIZED_SCOPE)
                remove(PREFS_SYNC_LINKEDIN_ID)
            }
        } else {
            preference().run {
                putString(PREFS_LINKEDIN_ACCOUNT_USERID, session.userId)
                putString(PREFS_LINKEDIN_ACCOUNT_ACCESS_TOKEN, session.accessToken)
                putString(PREFS_LINKEDIN_ACCOUNT_REFRESH_TOKEN, session.refreshToken)
                putLong(PREFS_LINKEDIN_ACCOUNT_ACCESS_EXPIRE, session.expiresAt)
            }
        }


    /**
     * Scope is stored apart from the session, so saveAccount with a session never changes it.
     */
    open fun setAuthorizedScope(scope: String?) {
        preference().run {
            putString(PREFS_LINKEDIN_AUTHORIZED_SCOPE, scope)
        }
    }

}
