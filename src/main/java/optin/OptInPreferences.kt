/*
 * Keeps the opt-in flag in the default SharedPrefsStore under a fixed key, and reads true until a
 * value is written; other OptInStore members are left to subclasses.
 */
package optin

import com.selbero.azimov.model.SharedPrefsStore
import app.richpush.RichPushConfig

abstract class OptInPreferences(open val config: RichPushConfig) : OptInStore {
    override var isOptedIn: Boolean
        get() = SharedPrefsStore.getDefault().getBoolean(PREF_IS_OPTED_IN, true)
        set(shouldOptIn) = SharedPrefsStore.getDefault().putBoolean(PREF_IS_OPTED_IN, shouldOptIn)

    companion object {
        private const val PREF_IS_OPTED_IN = "pref_is_opted_in"
    }
}
