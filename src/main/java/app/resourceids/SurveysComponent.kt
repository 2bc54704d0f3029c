package app.resourceids

import app.components.Component
import app.events.DatabaseObservable
import app.survey.store.SqlSurveyRepository
import app.survey.submit.SubmitDTOTransformer
import app.survey.submit.SurveySubmitUseCase
import app.survey.submit.SurveySubmitUseCaseImpl
import app.survey4.DefaultSurveyUseCase
import app.survey4.EventDatabaseSurveyService
import app.survey4.ProxyAnswerRepository
import app.survey4.SurveyDataStore
import app.survey5.SurveyEventProvider
import app.survey5.SurveyLinkRouter
import tc.SurveyDataSource
import tc.SurveyItemTransformer

/**
 * The surveys of the product: the surveys of an object (from the event database, through every
 * kind of survey link) and the submission of a survey's answers.
 */
open class SurveysComponent : Component {

    @Volatile
    private var surveyStore: SurveyDataSource? = null

    /**
     * Each start of the product makes the survey store anew, so that it has taken the event
     * database (which it gets asynchronously) before a screen reads it.
     */
    override fun reset() {
        surveyStore = createStore()
    }

    /**
     * The surveys of a linked object ("event", "session" or "entity").
     */
    open fun createSurveyPresenter(): SurveyEventProvider =
        SurveyLinkRouter(DefaultSurveyUseCase(surveyStore ?: createStore().also { surveyStore = it }))

    private fun createStore(): SurveyDataSource = SqlSurveyRepository(DatabaseObservable(), SurveyItemTransformer())

    open fun createSubmitUseCase(): SurveySubmitUseCase =
        SurveySubmitUseCaseImpl(EventDatabaseSurveyService(), ProxyAnswerRepository(SurveyDataStore()), SubmitDTOTransformer())
}
