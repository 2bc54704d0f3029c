package app.survey

import app.presenter.BasePresenter

/**
 * The presenter of the survey screen.
 */
abstract class SurveyPresenter : BasePresenter<SurveyView>()
