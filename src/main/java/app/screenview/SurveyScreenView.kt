package app.screenview

import app.events2.Nav
import q4.ScreenView

/**
 * A state of the survey screen (an error, a submitted survey), named by its text.
 */
class SurveyScreenView(private val nav: Nav?, private val state: String) : ScreenView {

    override val name: String
        get() = "survey"

    override val parameters: Map<String, Any?>
        get() = mapOf("state" to state)

    override val path: String
        get() = nav?.buildUrl(false) ?: "/surveys"

    override val title: String?
        get() = state
}
