/*
 * Submission outcome: a resulting DTO, or an error whose cause may be null.
 */
package app.survey.submit

sealed class SubmitResult {
    data class Success(val submitSurveyDTO: SubmitDTO): SubmitResult()
    data class Error(val reason: Throwable?): SubmitResult()
}
