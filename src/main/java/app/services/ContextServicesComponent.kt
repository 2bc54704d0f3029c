package app.services

import android.content.Context
import app.components.Component
import com.selbero.azimov.model.GlobalPrefs
import com.selbero.azimov.model.SharedPrefsStore
import common.PreferenceEditor

/**
 * The preference stores of the app: the app-wide one and those of the current account (event).
 */
open class ContextServicesComponent(private val context: Context) : Component {

    @Volatile
    private var accountKey: String = ""

    /**
     * The app-wide store, the same whatever account is current.
     */
    open fun getStore(): PreferenceEditor = GlobalPrefs.getInstance()

    /**
     * The store of the current account.
     */
    open fun getPreferenceEditor(): PreferenceEditor = SharedPrefsStore.getInstance(context, accountKey)

    /**
     * The store of the named account.
     */
    open fun getPreferenceEditor(name: String): PreferenceEditor = SharedPrefsStore.getInstance(context, name)

    /**
     * Makes the account the current one for the account stores.
     */
    open fun init(accountKey: String?) {
        this.accountKey = accountKey ?: ""
    }
}
