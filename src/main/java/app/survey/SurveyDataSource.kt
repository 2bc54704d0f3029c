package app.survey

import app.resourceids.SurveyStrings
import app.survey.model.SurveyItem
import app.survey4.SurveyDataStore
import app.survey4.SurveyLink
import tc.Survey2

/**
 * Makes the survey screen's rows from the surveys and their stored answers: each survey's title,
 * its questions with their answers (read-only once submitted) and its submit button.
 */
class SurveyDataSource(private val strings: SurveyStrings) {

    fun createItems(surveys: List<Survey2>, linkedObjects: List<SurveyLink>, dataStore: SurveyDataStore): List<SurveyItem> =
        surveys.flatMap { survey ->
            val stored = dataStore.getAnswer(survey.id, linkedObjects)
            val submitted = stored?.submitted == true
            val answers = stored?.answers.orEmpty().associate { it.id to it.value }
            listOf<SurveyItem>(SurveyItem.Header(survey.id, survey.title, if (submitted) strings.submittedLabel() else null)) +
                survey.items.map { SurveyItem.Question(survey.id, linkedObjects, it, answers[it.id], !submitted) } +
                SurveyItem.Submit(survey.id, linkedObjects, if (submitted) strings.submittedLabel() else strings.submitAction(), !submitted)
        }
}
