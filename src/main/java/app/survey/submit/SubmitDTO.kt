/*
 * Holds a survey id, its linked objects and its submitted flag.
 */
package app.survey.submit

import app.survey4.SurveyLink

data class SubmitDTO(val surveyId: String, val linkedObjects: List<SurveyLink>, val submitted: Boolean)
