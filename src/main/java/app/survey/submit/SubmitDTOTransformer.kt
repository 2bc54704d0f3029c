/*
 * Builds a SubmitDTO from an answer; a null answer means not submitted.
 */
package app.survey.submit

import app.survey3.SurveyAnswer
import app.survey4.SurveyLink

open class SubmitDTOTransformer {
    open fun createSubmitDTO(surveyId: String, linkedObjects: List<SurveyLink>, answer: SurveyAnswer?): SubmitDTO = SubmitDTO(surveyId, linkedObjects, answer?.submitted ?: false)
}
