package app.survey.model

import app.survey4.SurveyLink
import tc.SurveyItemModel

/**
 * A row of the survey screen: a survey's title, one of its questions with the stored answer, or its
 * submit button.
 */
sealed class SurveyItem {
    abstract val surveyId: String

    data class Header(override val surveyId: String, val title: String?, val status: String?) : SurveyItem()

    data class Question(
        override val surveyId: String,
        val linkedObjects: List<SurveyLink>,
        val question: SurveyItemModel,
        val answer: Any?,
        val editable: Boolean
    ) : SurveyItem()

    data class Submit(
        override val surveyId: String,
        val linkedObjects: List<SurveyLink>,
        val label: String,
        val enabled: Boolean
    ) : SurveyItem()
}
