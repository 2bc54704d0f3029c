package app.reminders.semantics

import app.res.Settings
import com.salesforce.dreamforce.R

/**
 * The texts of a reminder notification; each setting SEMANTICS_<resource name> may replace its resource.
 */
open class Semantics {

    /** The title, naming the minutes left before the start ("{:minutes:}"). */
    open fun reminderTitle(minutes: String): String =
        Settings.requireString("SEMANTICS_reminders_notification_title", R.string.reminders_notification_title)
            .replace("{:minutes:}", minutes)

    /** The text, naming the session ("{:title:}"). */
    open fun reminderSubtitle(title: String): String =
        Settings.requireString("SEMANTICS_reminders_notification_subtitle", R.string.reminders_notification_subtitle)
            .replace("{:title:}", title)
}
