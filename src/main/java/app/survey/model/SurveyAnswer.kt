package app.survey.model

import app.survey4.SurveyLink

/**
 * An answer given on the survey screen to one item: a text, a rating, the option picked or the
 * options picked; null clears it.
 */
data class SurveyAnswer<T>(
    val surveyId: String,
    val linkedObjects: List<SurveyLink>,
    val itemId: String,
    val value: T?
)
