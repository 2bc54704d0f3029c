package app.survey.state

import app.survey.model.SurveyItem

/**
 * What the survey screen shows: the survey rows, or that it loads, failed, or needs the user to
 * sign in; and whether the last submission succeeded.
 */
class SurveyViewState(
    private val items: List<SurveyItem> = emptyList(),
    private val loading: Boolean = false,
    private val error: Throwable? = null,
    private val loginRequired: Boolean = false,
    private val success: Boolean = false
) {
    fun requiresLogin(): Boolean = loginRequired

    fun isLoading(): Boolean = loading

    fun getError(): Throwable? = error

    fun getItems(): List<SurveyItem> = items

    fun shouldShowSuccess(): Boolean = success
}
