package app.resourceids

import app.res.Settings
import com.salesforce.dreamforce.R

/**
 * The texts of the surveys: the screen's title and description (its row on detail screens), its
 * empty, error and sign-in states, and its submit button. Each is a SEMANTICS_ setting with a
 * string resource as its default.
 */
open class SurveyStrings {

    open val title: String
        get() = Settings.requireString("SEMANTICS_surveys_title", R.string.surveys_title)

    open val description: String
        get() = Settings.requireString("SEMANTICS_surveys_description", R.string.surveys_description)

    open fun emptyTitle(): String = Settings.requireString("SEMANTICS_surveys_empty_title", R.string.surveys_empty_title)

    open fun emptyMessage(): String = Settings.requireString("SEMANTICS_surveys_empty_message", R.string.surveys_empty_message)

    open fun errorTitle(): String = Settings.requireString("SEMANTICS_surveys_error_title", R.string.surveys_error_title)

    open fun errorMessage(): String = Settings.requireString("SEMANTICS_surveys_error_message", R.string.surveys_error_message)

    open fun loginTitle(): String = Settings.requireString("SEMANTICS_surveys_login_title", R.string.surveys_login_title)

    open fun loginMessage(): String = Settings.requireString("SEMANTICS_surveys_login_message", R.string.surveys_login_message)

    open fun loginAction(): String = Settings.requireString("SEMANTICS_surveys_login_action", R.string.surveys_login_action)

    open fun submitAction(): String = Settings.requireString("SEMANTICS_surveys_submit_action", R.string.surveys_submit_action)

    open fun submittedLabel(): String = Settings.requireString("SEMANTICS_surveys_submitted", R.string.surveys_submitted)
}
