/*
 * Shows the surveys for a linked object, driven by a presenter that pushes SurveyViewState into
 * render and listens to this fragment's intent streams. onCreate resolves the feature components
 * and builds the linked object from navigation params. onViewCreated wires the list and the empty
 * view, and onActivityCreated emits the linked object to ask for loading. Login goes through
 * AttendeeService: on success its callback asks for loading again, otherwise it asks for the login
 * prompt. The first visible row is saved with the instance state and restored once, when items
 * next arrive.
 */
package app.survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.screenview.ScreenViewTracker
import app.screenview.SurveyScreenView
import app.extensions.appComponent
import app.mvp.ui.PresenterFragment
import app.resourceids.LayoutIds
import app.resourceids.StringIds
import app.resourceids.SurveysComponent
import app.resourceids.SurveysFeature
import app.resourceids.R
import app.resourceids.ViewIds
import app.survey.model.LinkedObjectViewModel
import app.survey.model.SurveyAnswer
import app.survey.model.SurveyItem
import app.survey.model.SurveyResult
import app.survey.state.SurveyViewState
import app.survey4.SurveyDataStore
import app.util.AndroidUtils
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.selbero.azimov.services.AttendeeService
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

open class SurveyFragment : PresenterFragment<SurveyView, SurveyPresenter>(), SurveyView {

    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var recyclerView: RecyclerView

    private lateinit var emptyView: EmptyView

    private lateinit var surveysComponent: SurveysFeature

    private lateinit var surveysAppComponent: SurveysComponent

    private lateinit var linkedObject: LinkedObjectViewModel

    private val surveyAdapter: SurveyAdapter = SurveyAdapter()

    private val lastItemPositionKey = "SurveyFragment.RecyclerView.LastItemPosition"
    private val noPosition = -1
    /**
     * Filled from saved state in onActivityCreated and reset to noPosition after showSurveyItems
     * has scrolled to it once.
     */
    private var pendingScrollPosition = noPosition

    /**
     * The empty view's action starts the login flow rather than a plain reload.
     */
    private val retryClickListener = View.OnClickListener { onLoginClicked() }

    // Empty view states: 0 empty, -1 error, 1 loading, 2 login required
    private fun setupEmptyView() {
        // Only states 0, -1 and 2 are configured here; state 1 gets no title or message from this
        // method.
        var uiStrings = surveysComponent.createStrings()

        EmptyView.Builder.forView(emptyView).setState2(0)
            .setTitle(uiStrings.emptyTitle())
            .setMessage(uiStrings.emptyMessage())
            .build()

        EmptyView.Builder.forView(emptyView).setState2(-1)
            .setTitle(uiStrings.errorTitle())
            .setMessage(uiStrings.errorMessage())
            .build()

        // Stays null when the fragment has no context, so the login state is then built without an
        // image.
        var image = context?.let { context ->
            ContextCompat.getDrawable(context, R.drawable.ic_surveys_details)
        }

        EmptyView.Builder.forView(emptyView).setState2(2)
            .setImage(image)
            .setTitle(uiStrings.loginTitle())
            .setMessage(uiStrings.loginMessage())
            .setAction(retryClickListener, uiStrings.loginAction())
            .build()
    }

    /**
     * A BehaviorSubject replays its last value to new subscribers, so an emission made before the
     * presenter subscribes still reaches it.
     */
    private val showLoadingSubject: BehaviorSubject<LinkedObjectViewModel> = BehaviorSubject.create()

    private fun onLoginClicked() {
        AttendeeService.getInstance().requireLogin(activity, createLoginCallback())
    }

    private val showLoginSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    private fun emitShowLoading() {
        // linkedObject is set only when navigation exists in onCreate; without it, no loading
        // request is ever emitted.
        if (::linkedObject.isInitialized) showLoadingSubject.onNext(linkedObject)
    }

    private fun createLoginCallback(): AttendeeService.SyncCallback {
        // Unknown result and failure both end in the login prompt; success asks for loading again.
        // Each branch switches to the main thread before emitting.
        return object : AttendeeService.SyncCallback {
            override fun onUnknownResult() {
                AndroidUtils.runOnMainThread {
                    showLoginSubject.onNext(true)
                }
            }

            override fun onFailure() {
                AndroidUtils.runOnMainThread {
                    showLoginSubject.onNext(true)
                }
            }

            override fun onSuccess(result: Boolean) {
                AndroidUtils.runOnMainThread {
                    emitShowLoading()
                }
            }
        }
    }

    private fun showEmptyState() {
        emptyView.setState(0)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    private fun showErrorState() {
        emptyView.setState(-1)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)

        showErrorMessage()
    }

    private fun showLoadingState() {
        emptyView.setState(1)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    private fun showLoginPrompt() {
        emptyView.setState(2)
        emptyView.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
    }

    private fun showSurveyItems(items: List<SurveyItem>, successfulSubmission: Boolean) {
        emptyView.setState(0)
        emptyView.setVisibility(View.GONE)
        recyclerView.setVisibility(View.VISIBLE)

        surveyAdapter.updateItems(items)

        // Only positions above 0 are restored. For example, a saved 5 scrolls row 5 to the top
        // once, then the reset stops later updates from jumping back.
        if (pendingScrollPosition > 0) {
            layoutManager.scrollToPositionWithOffset(pendingScrollPosition, 0)
            pendingScrollPosition = noPosition
        }

        if (successfulSubmission)
            showSuccessMessage()
    }

    private fun showErrorMessage() {
        // Errors and successful submissions are reported as tracked screen views that carry the
        // navigation and the matching message string.
        ScreenViewTracker.trackScreenView(SurveyScreenView(getNavigation(), getString(StringIds.surveyError)))
    }

    private fun showSuccessMessage() {
        ScreenViewTracker.trackScreenView(SurveyScreenView(getNavigation(), getString(StringIds.surveySubmitted)))
    }

    override fun observeSubmitResults(): Observable<SurveyResult> =
        surveyAdapter.submitIntent().observeOn(Schedulers.io())

    override fun createPresenter(): SurveyPresenter =
        SurveyPresenterImpl(surveysAppComponent, SurveyDataStore(), SurveyDataSource(surveysComponent.createStrings()))

    override fun getPresenterView(): SurveyView = this

    override fun observeShowLoading(): Observable<LinkedObjectViewModel> =
        showLoadingSubject.observeOn(Schedulers.io())

    override fun observeShowLogin(): Observable<Boolean> =
        showLoginSubject.observeOn(Schedulers.io())

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        emitShowLoading()

        pendingScrollPosition = if (savedInstanceState != null)
            savedInstanceState.getInt(lastItemPositionKey, noPosition)
        else noPosition

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both are assigned before super.onCreate, so any presenter creation from that point on
        // finds them set.
        surveysComponent = Product.getInstance().getProvider(SurveysFeature::class.java) as SurveysFeature
        surveysAppComponent = Product.getInstance().getAppComponent(SurveysComponent::class.java) as SurveysComponent

        super.onCreate(savedInstanceState)

        this.getNavigation()?.let { nav ->

            val type: String = nav.getParam("obj_types")
            val id: String = nav.getParam("id")

            // An empty obj_types falls back to "event" and an empty id to the app's event code, so
            // navigation without these params still yields a linked object.
            linkedObject = LinkedObjectViewModel(
                type.ifEmpty {
                    "event"
                },
                id.ifEmpty {
                    Product.getInstance().appComponent(AppInfoProvider::class).createAppInfo().eventCode
                })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.surveyFragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The adapter lives as long as the fragment, so it is cleared here and not when the view
        // is destroyed.
        surveyAdapter.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Needs onViewCreated to have run, since layoutManager is lateinit and only set there.
        outState.putInt(lastItemPositionKey, layoutManager.findFirstVisibleItemPosition())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(context).apply {
            // Recycles the child views into the pool when the RecyclerView is detached from its
            // window.
            setRecycleChildrenOnDetach(true)
        }

        layoutManager.findFirstVisibleItemPosition()

        recyclerView = view.findViewById<RecyclerView>(ViewIds.recyclerView)!!

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = surveyAdapter
        recyclerView.isNestedScrollingEnabled = true

        // Keeps the focused row focused when layout changes, for example after updateItems.
        recyclerView.setPreserveFocusAfterLayout(true)
        recyclerView.addItemDecoration(ListDividerDecoration(requireContext()))

        emptyView = view.findViewById<EmptyView>(ViewIds.emptyView)!!

        // Must run after emptyView is found and after onCreate has set surveysComponent, both of
        // which it uses.
        setupEmptyView()
    }

    override fun render(viewState: SurveyViewState) {
        // Checks run in priority order: login, loading, error, empty, items. A state that is both
        // loading and carrying an error therefore shows loading.
        if (viewState.requiresLogin()) showLoginPrompt()
        else if (viewState.isLoading()) showLoadingState()
        else if (viewState.getError() != null) showErrorState()
        else if (viewState.getItems().isEmpty()) showEmptyState()
        else if (viewState.getItems().isNotEmpty()) showSurveyItems(viewState.getItems(), viewState.shouldShowSuccess())
    }

    override fun observeAnswers(): Observable<SurveyAnswer<*>> =
        surveyAdapter.answersIntent().observeOn(Schedulers.io())
}
