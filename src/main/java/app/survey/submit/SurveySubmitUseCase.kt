package app.survey.submit

import lt.r_2

/**
 * Submits a survey's answers and reports each outcome as a SubmitResult.
 */
interface SurveySubmitUseCase {
    fun submit(submitSurveyDTO: SubmitDTO): r_2<SubmitResult>
}
