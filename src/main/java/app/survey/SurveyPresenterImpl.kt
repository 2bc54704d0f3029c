/*
 * Merges four view intents into one stream of view states, rendered on the main thread. Showing an
 * object loads its surveys, and a login request gives a login-required state. Each answer is saved
 * on an IO thread without producing a state, and a submit posts the survey and then reloads. The
 * last loaded object is held in current so that a successful submit can reload it.
 */
package app.survey

import app.resourceids.SurveysComponent
import app.survey.model.LinkedObjectViewModel
import app.survey.model.SurveyAnswer
import app.survey.model.SurveyResult
import app.survey.state.SurveyViewState
import app.survey.submit.SubmitDTO
import app.survey.submit.SubmitResult
import app.survey2.SurveyPresentationException
import app.survey4.SurveyDataStore
import app.survey4.SurveyLink
import app.survey4.SurveySyncEvent
import com.selbero.azimov.services.AttendeeService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tc.Survey2

/**
 * Loads the surveys of the screen's object, keeps each answer the user gives in the answer store,
 * and submits a survey's answers (the user must be signed in), then shows the surveys again.
 */
class SurveyPresenterImpl(
    private val component: SurveysComponent,
    private val dataStore: SurveyDataStore,
    private val dataSource: SurveyDataSource
) : SurveyPresenter() {

    private val disposables = CompositeDisposable()

    /**
     * Written by load and read after a submit completes, possibly on different threads, hence
     * volatile.
     */
    @Volatile
    private var current: LinkedObjectViewModel? = null

    override fun attachView(view: SurveyView) {
        super.attachView(view)
        // switchMap drops an unfinished load or submit when a new one arrives, while answers use
        // flatMap so that no save is cancelled.
        disposables.add(
            Observable.merge(
                listOf(
                    view.observeShowLoading().switchMap { load(it, false) },
                    view.observeShowLogin().filter { it }.map { SurveyViewState(loginRequired = true) },
                    view.observeAnswers().flatMap { saveAnswer(it) },
                    view.observeSubmitResults().switchMap { submit(it) }
                )
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state -> getView()?.render(state) }
        )
    }

    override fun detachView() {
        // clear, unlike dispose, leaves the CompositeDisposable usable, so a later attachView can
        // add to it again.
        disposables.clear()
        super.detachView()
    }

    /**
     * Each load first emits a loading state, then one state with the items or an error.
     */
    private fun load(linkedObject: LinkedObjectViewModel, success: Boolean): Observable<SurveyViewState> {
        current = linkedObject
        val link = SurveyLink(linkedObject.type, linkedObject.id)
        // defer asks the component for a new presenter when the stream is subscribed. toList waits
        // for the sync stream to complete and collects all of its events.
        return Observable.defer { component.createSurveyPresenter().observeSurveys(link) }
            .subscribeOn(Schedulers.io())
            .toList()
            .map { events ->
                val surveys = events.filterIsInstance<SurveySyncEvent.Success>()
                    .flatMap { it.surveys }
                    .filterIsInstance<Survey2>()
                    .distinctBy { it.id }
                // The first error is shown only when no survey arrived. If some surveys loaded,
                // they are shown and the error is ignored. Surveys repeated across events are kept
                // once by id.
                val error = events.filterIsInstance<SurveySyncEvent.Error>().firstOrNull()
                if (surveys.isEmpty() && error != null) {
                    SurveyViewState(error = SurveyPresentationException("The surveys could not be loaded", error.reason))
                } else {
                    SurveyViewState(items = dataSource.createItems(surveys, listOf(link), dataStore), success = success)
                }
            }
            .toObservable()
            .onErrorReturn { SurveyViewState(error = it) }
            .startWith(SurveyViewState(loading = true))
    }

    /**
     * The save's return value is discarded, and mapping to an empty stream means the merged states
     * are not changed.
     */
    private fun saveAnswer(answer: SurveyAnswer<*>): Observable<SurveyViewState> =
        Observable.fromCallable { dataStore.saveAnswer(answer.surveyId, answer.linkedObjects, answer.itemId, answer.value) }
            .subscribeOn(Schedulers.io())
            .flatMap { Observable.empty<SurveyViewState>() }

    private fun submit(result: SurveyResult): Observable<SurveyViewState> {
        // The sign-in check happens before any call is made, and a user who is not signed in gets
        // a login-required state.
        if (!AttendeeService.getInstance().isAuthenticated) {
            return Observable.just(SurveyViewState(loginRequired = true))
        }
        val dto = SubmitDTO(result.surveyId, result.linkedObjects, false)
        return component.createSubmitUseCase().submit(dto)
            .subscribeOn(Schedulers.io())
            .toList()
            .toObservable()
            .switchMap { results ->
                val error = results.filterIsInstance<SubmitResult.Error>().firstOrNull()
                val linkedObject = current
                // Success needs at least one Success result and a known object. The object is then
                // reloaded with success set to true. Otherwise the first error's reason, if any,
                // is wrapped.
                if (results.none { it is SubmitResult.Success } || linkedObject == null) {
                    Observable.just(SurveyViewState(error = SurveyPresentationException("The survey could not be submitted", error?.reason)))
                } else {
                    load(linkedObject, true)
                }
            }
            .onErrorReturn { SurveyViewState(error = it) }
            .startWith(SurveyViewState(loading = true))
    }
}
