package database

import app.res.Settings
import app.res.StringRes

/**
 * The texts of the dialog shown when the event database download is refused for the account.
 */
class AuthErrorTexts {
    val title: String get() = Settings.getStringOrResource("SEMANTICS_database_auth_error_title", StringRes.database_auth_error_title)
    val message: String get() = Settings.getStringOrResource("SEMANTICS_database_auth_error_message", StringRes.database_auth_error_message)
    val continueLabel: String get() = Settings.getStringOrResource("SEMANTICS_database_auth_error_continue", StringRes.database_auth_error_continue)
    val contactLabel: String get() = Settings.getStringOrResource("SEMANTICS_database_auth_error_contact", StringRes.database_auth_error_contact)
}
