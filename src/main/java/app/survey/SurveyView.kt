package app.survey

import app.survey.model.LinkedObjectViewModel
import app.survey.model.SurveyAnswer
import app.survey.model.SurveyResult
import app.survey.state.SurveyViewState
import io.reactivex.Observable

/**
 * The survey screen as its presenter sees it: what the user asks for, and the state to show.
 */
interface SurveyView {
    fun render(viewState: SurveyViewState)

    fun observeShowLoading(): Observable<LinkedObjectViewModel>

    fun observeShowLogin(): Observable<Boolean>

    fun observeAnswers(): Observable<SurveyAnswer<*>>

    fun observeSubmitResults(): Observable<SurveyResult>
}
