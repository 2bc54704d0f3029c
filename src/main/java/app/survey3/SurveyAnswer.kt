/*
 * Holds one survey's answers, its linked objects and whether it was submitted.
 */
package app.survey3

import app.survey4.SurveyLink

data class SurveyAnswer(
        val surveyId: String,
        val linkedObjects : List<SurveyLink>,
        val submitted : Boolean,
        val answers : List<Answer<*>>
)
