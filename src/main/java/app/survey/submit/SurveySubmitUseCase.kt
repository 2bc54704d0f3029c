/*
 * Submits a survey, streaming each result as it becomes available.
 */
package app.survey.submit

import io.reactivex.Observable

interface SurveySubmitUseCase {
    fun submit(submitSurveyDTO: SubmitDTO): Observable<SubmitResult>
}
