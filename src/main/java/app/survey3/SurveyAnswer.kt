package app.survey3

import app.survey.LinkedObject

/**
 * Star projection lets each answer carry a different value type.
 */
data class SurveyAnswer(
        val surveyId: String,
        val linkedObjects : List<LinkedObject>,
        val submitted : Boolean,
        val answers : List<Answer<*>>
)
