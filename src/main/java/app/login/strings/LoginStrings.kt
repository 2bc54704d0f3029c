/*
 * Each function looks its text up again on every call instead of keeping it, so a changed setting
 * shows the next time it is asked for. Each settings key is paired with exactly one string
 * resource.
 */
package app.login.strings

import app.R
import app.res.Settings

/**
 * The login screen's texts: a setting of the event, else the bundled string.
 */
object LoginStrings {

    fun defaultEventName(): String =
        Settings.requireString("SEMANTICS_login_default_event_name", R.string.login_default_event_name)

    fun emailSentMessage(): String =
        Settings.requireString("SEMANTICS_account_help_action_passwordless_login_sent",
            R.string.account_help_action_passwordless_login_sent)

    fun emailResentMessage(): String =
        Settings.requireString("SEMANTICS_login_email_resent_message", R.string.login_email_resent_message)

    fun invalidEmailMessage(): String =
        Settings.requireString("SEMANTICS_login_invalid_email_message", R.string.login_invalid_email_message)
}
