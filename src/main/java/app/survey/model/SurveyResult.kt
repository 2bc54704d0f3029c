package app.survey.model

import app.survey4.SurveyLink

/**
 * A survey whose answers the user submits from the survey screen.
 */
data class SurveyResult(val surveyId: String, val linkedObjects: List<SurveyLink>)
