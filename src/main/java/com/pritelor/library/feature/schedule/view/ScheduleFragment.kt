/*
 * Shows a schedule as a day selector, a tab strip and a view pager of day pages, all driven by
 * ScheduleViewModel. onStart subscribes to the view model's state stream and passes each state to
 * handleState; renderState, renderError and the clear methods override base-class hooks to show,
 * fill or hide the views. User input flows back to the view model as MviScheduleIntent values
 * through onIntent: page swipes, day taps, page actions, action results and auth changes. The
 * lifecycle order matters: onAttach builds daySelectorAdapter, onViewCreated finds views and
 * builds pageAdapter, onStart/onStop attach and detach subscriptions, receiver and bus, and
 * onDestroyView unhooks the pager. The fields contentLoaded, selectedPageIndex, scrollPending and
 * searchQuery carry state between successive renders.
 */
package com.pritelor.library.feature.schedule.view

import actions.ActionExecutor
import actions.ActionModel
import actionui.ActionViewBinder
import app.actions.ActionComponent
import app.screenview.ScreenViewTracker
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import auth.RequestStatus
import bus.EventBus
import com.pritelor.core.model.Product
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.widget.day.DaySelector
import com.pritelor.library.feature.schedule.view.widget.day.DaySelectorAdapter
import com.pritelor.library.feature.schedule.view.widget.page.SchedulePageAdapter
import com.google.android.material.tabs.TabLayout
import com.squareup.otto.Subscribe
import com.selbero.azimov.Controller
import com.selbero.azimov.model.SearchClickEvent
import com.selbero.azimov.services.AttendeeService
import com.selbero.azimov.view.AzimovTextView
import com.selbero.azimov.view.emptyview.EmptyView
import schedule.sessionlist.DateFormatter
import emptystate.EmptyViewBinder
import app.extensions.getAppComponent
import app.extensions.getScreenComponent
import app.filter.menu.FilterMenuPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import app.util.LogUtil
import app.events2.Nav
import app.schedule.di.ScheduleAppComponent
import schedule.R
import app.schedule.di.ScheduleSettings
import app.screenview.SessionListScreenView
import scheduletracking.ScheduleAdapter
import schedulemodel.ScheduleData
import app.state.ScheduleStateKind
import app.state.ScheduleStateViewModel
import app.state.ScheduleViewState
import app.schedule.style.DayViewStyle
import scheduleupdate.ScheduleEvent
import scheduleupdate.ScheduleItemRef
import app.schedule.viewmodel.ScheduleViewModel
import app.filter.ScreenComponent
import viewutils.hide
import viewutils.show

open class ScheduleFragment : BaseScheduleFragment<ScheduleData, MviScheduleIntent, ScheduleViewState, ScheduleStateViewModel>() {
    /**
     * Created in onCreateOptionsMenu only when filters are not hidden, and unbound and nulled in
     * onDestroyOptionsMenu and onDestroy, so every use goes through a null check or safe call.
     */
    protected open var searchMenuController: FilterMenuPresenter? = null

    /**
     * Tag of the schedule item at the current page index; renderState rebinds the filter only when
     * this changes, and onCreateOptionsMenu binds it to each new presenter so the filter survives
     * menu recreation.
     */
    protected open var searchQuery: String? = null

    /**
     * Reset to false at the start of every update in renderState and set true when a header event
     * is bound; while true, the update's own header is not bound, so an explicit scroll target
     * wins over the default header.
     */
    protected open var scrollPending: Boolean = false

    protected open lateinit var scheduleDateFormatter: DateFormatter

    protected open lateinit var daySelector: DaySelector

    protected open lateinit var daySelectorDivider: View

    /**
     * Built in onAttach, so it exists before onViewCreated hands it to daySelector and before
     * pageChangeListener or updateToday read it.
     */
    protected open lateinit var daySelectorAdapter: DaySelectorAdapter

    protected open lateinit var tabLayout: TabLayout

    protected open lateinit var viewPager: ViewPager

    protected open lateinit var tabContainer: View

    protected open lateinit var sectionheader: AzimovTextView

    protected open var pageAdapter: SchedulePageAdapter? = null

    /**
     * False after clearContent, clearContentOnRetry or renderError, true after every renderState;
     * while false, the next state with data repopulates days, items and pages even when it is not
     * a refresh.
     */
    protected open var contentLoaded: Boolean = false

    /**
     * Holds the latest page-update subscription, so a newer render disposes the older one and its
     * result is never delivered to move the pager.
     */
    private var updateSubscription: Disposable? = null

    /**
     * Last day shown in the activity title, truncated to the day; updateTitle rewrites the title
     * only when the day differs from this.
     */
    protected open var selectedDate: ZonedDateTime? = null

    /**
     * -1 means no update has selected a page yet, so the first update's index always differs and
     * moves the pager.
     */
    protected open var selectedPageIndex: Int = -1

    /**
     * Uses the Default dispatcher and is handed to each SchedulePageAdapter; it is cancelled in
     * onDestroy, not onDestroyView, so it spans view recreations of one fragment instance.
     */
    protected open val coroutineScope: CoroutineScope =
        CoroutineScope(
            Job() + Dispatchers.Default,
        )

    protected open val configProvider: ScheduleAppComponent =
        Product.getInstance().getAppComponent(ScheduleAppComponent::class)

    protected open val settings: ScheduleSettings =
        Product.getInstance().getScreenComponent(ScheduleSettings::class)

    protected open val actionExecutor: ActionExecutor =
        Product.getInstance().getAppComponent(ActionComponent::class).actionExecutor

    /**
     * Lazy because getString needs an attached fragment; first read happens in updateTitle.
     */
    protected open val dataFormatter: DateTimeFormatter by lazy {
        DateTimeFormatter.ofPattern(getString(R.string.schedule_date_format))
    }

    protected open val scheduleAdapter: ScheduleAdapter = ScheduleAdapter()

    protected override val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Maps every login outcome to a state-change intent: unknown result and failure both become
     * NOT_AUTHENTICATED, and onSuccess reports AUTHENTICATED whatever the authenticated flag says.
     */
    protected open val authListener: AttendeeService.SyncCallback =
        object : AttendeeService.SyncCallback {
            override fun onUnknownResult() {
                onIntent(MviScheduleIntent.StateChangeIntent(RequestStatus.NOT_AUTHENTICATED))
            }

            override fun onFailure() {
                onIntent(MviScheduleIntent.StateChangeIntent(RequestStatus.NOT_AUTHENTICATED))
            }

            override fun onSuccess(authenticated: Boolean) {
                onIntent(MviScheduleIntent.StateChangeIntent(RequestStatus.AUTHENTICATED))
            }
        }

    /**
     * Scoped to the hosting activity, so the same view model outlives recreations of this fragment
     * in that activity. setSource runs once per fragment instance, on first access, and only when
     * the navigation yields a URI. First access calls requireActivity, so it must happen after
     * attach.
     */
    open val viewModel: ScheduleViewModel by lazy {
        val vmp = ViewModelProvider(
            requireActivity(),
            settings.viewModelFactory(),
        )
        val vm: ScheduleViewModel = vmp.get(ScheduleViewModel::class.java)
        val nav: Nav? = getNavigation()
        if (nav != null) {
            val uri: Uri? = nav.toUri()
            if (uri != null) {
                vm.setSource(settings.pageParser().parse(uri))
            }
        }

        vm
    }

    // Refreshes "today" in the day selector when the clock ticks or the time is changed.
    protected open val timeChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Registered for ACTION_TIME_TICK and ACTION_TIME_CHANGED in onStart and unregistered in
        // onStop, so today is only refreshed while started.
        override fun onReceive(context: Context, intent: Intent) {
            updateToday()
        }
    }

    protected open val pageChangeListener: ViewPager.SimpleOnPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        // The day id comes from the day selector's current selection, not from the position; with
        // no selected day the id is null.
        override fun onPageSelected(position: Int) {
            val day = daySelectorAdapter.getSelectedDay()
            onIntent(
                MviScheduleIntent.DayChangedIntent(ScheduleItemRef.PageSelection(position, day?.id)),
            )
        }
    }

    /**
     * Handed to SchedulePageAdapter so a page can ask for login; renderState reacts to REQUESTED
     * by starting it.
     */
    protected open val requestAuthAction: () -> Unit = {
        onIntent(MviScheduleIntent.StateChangeIntent(RequestStatus.REQUESTED))
    }

    protected open val actionClickHandler: (ActionModel) -> Unit = { actionModel ->
        onIntent(MviScheduleIntent.ActionIntent(actionModel))
    }

    /**
     * Called at the end of onViewCreated, after every view it touches is found. Unselected tab
     * text uses headerTextColor and the selected tab uses monthTextColor.
     */
    protected open fun applyTheme(theme: DayViewStyle) {
        this.daySelector.setBackgroundColor(theme.primaryColor)
        this.tabLayout.setTabTextColors(theme.headerTextColor, theme.monthTextColor)
        this.tabLayout.setSelectedTabIndicatorColor(theme.todayTextColor)
        this.tabLayout.setBackgroundColor(theme.dayPagerIndicatorColor)
        this.daySelectorDivider.setBackgroundColor(theme.dayHeaderTextColor)
        this.tabContainer.setBackgroundColor(theme.dayPagerSelectedColor)
    }

    protected open fun onIntent(intent: MviScheduleIntent) {
        this.viewModel.dispatch(intent)
    }

    /**
     * Hides all schedule views and resets contentLoaded so the next state with data repopulates
     * everything; clearContentOnRetry below does the same.
     */
    protected override fun clearContent() {
        super.clearContent()
        hide(this.daySelector)
        hide(this.daySelectorDivider)
        hide(this.tabLayout)
        hide(this.viewPager)
        this.contentLoaded = false
        this.scheduleAdapter.clear()
    }

    protected override fun clearContentOnRetry() {
        super.clearContentOnRetry()
        hide(this.daySelector)
        hide(this.daySelectorDivider)
        hide(this.tabLayout)
        hide(this.viewPager)
        this.contentLoaded = false
        this.scheduleAdapter.clear()
    }

    /**
     * The layout must contain ev_schedule, or the non-null assertion throws; the empty state comes
     * from settings with no second argument.
     */
    override fun createEmptyView(view: View): EmptyView {
        val emptyView: EmptyView = view.findViewById(R.id.ev_schedule)!!
        EmptyViewBinder.bind(this.settings.getEmptyState(), null, emptyView)
        return emptyView
    }

    /**
     * Acts only on ActionState. If handleAction returns false, the result is reported at once with
     * the model itself as its result; otherwise the callback reports the real result later.
     */
    protected open fun handleActionState(state: ScheduleViewState) {
        if (state.getKind() !is ScheduleStateKind.ActionState) {
            return
        }

        val actionModel: ActionModel = (state.getKind() as ScheduleStateKind.ActionState).getActionModel()
        if (!ActionViewBinder.handleAction(
                this.actionExecutor,
                this.requireActivity(),
                actionModel,
            ) { result: ActionModel ->
                onIntent(MviScheduleIntent.ActionResultIntent(actionModel, result))
            }
        ) {
            this.onIntent(MviScheduleIntent.ActionResultIntent(actionModel, actionModel))
        }
    }

    /**
     * Logs an empty message when the exception has none; a null error only hides the content.
     */
    protected override fun renderError(e: Throwable?) {
        super.renderError(e)
        if (e != null) {
            val message: String? = e.message
            LogUtil.logWarningOrError(TAG, if (message != null) message else "", e)
        }

        hide(this.daySelector)
        hide(this.daySelectorDivider)
        hide(this.tabLayout)
        hide(this.viewPager)
        this.contentLoaded = false
        this.scheduleAdapter.clear()
    }

    protected override fun renderState(viewState: ScheduleViewState) {
        this.getStateView().setState(0)
        hide(this.getStateView())
        show(this.daySelector)
        show(this.daySelectorDivider)
        show(this.tabLayout)
        show(this.viewPager)
        show(this.sectionheader)
        // Captured before contentLoaded is set true at the end, so it tells whether this is the
        // first render since the last clear.
        val shouldPopulateContent: Boolean = !this.contentLoaded
        // Example: the first state with data after a clear populates; later states repopulate only
        // when isRefreshing is true, otherwise only the update handling below runs.
        if (viewState.getData() != null && (viewState.isRefreshing() || shouldPopulateContent)) {
            val days = viewState.getData()!!.getDays()
            this.daySelector.setDays(days)
            // Posted so the page change runs after the pager sees the new data; scheduleAdapter is
            // detached around setCurrentItem so it does not see this jump, while
            // pageChangeListener stays attached. The index falls back to 0 when the update or its
            // page selection is missing.
            this.viewPager.post {
                this.viewPager.removeOnPageChangeListener(this.scheduleAdapter)
                val pager: ViewPager = this.viewPager
                val index: Int = viewState.getUpdate()?.getPageSelection()?.getIndex() ?: 0
                pager.setCurrentItem(index)
                this.viewPager.addOnPageChangeListener(this.scheduleAdapter)
            }
            val items = viewState.getData()!!.getItems()
            this.scheduleAdapter.setItems(items)
            val pageAdapter: SchedulePageAdapter? = this.pageAdapter
            if (pageAdapter != null) {
                // createUpdates may return null, in which case nothing is subscribed; a result is
                // delivered on the main thread and an error goes to renderError, which clears the
                // content.
                pageAdapter.createUpdates(items, viewState.getUpdate())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeBy(
                        onError = { t ->
                            this.renderError(t)
                        },
                        onSuccess = { update ->
                            val pageIndex: Int = update.getPageSelection()!!.getIndex()!!
                            if (pageIndex != this.selectedPageIndex) {
                                this.selectedPageIndex = pageIndex
                                this.viewPager.removeOnPageChangeListener(this.scheduleAdapter)
                                this.viewPager.setCurrentItem(pageIndex)
                                this.viewPager.addOnPageChangeListener(this.scheduleAdapter)
                                this.scheduleAdapter.onPageSelected(pageIndex)
                            }

                            val events = update.getEvents()
                            if (events != null) {
                                // Only header events are bound here; day events are applied
                                // synchronously further down.
                                for (scheduleEvent in events) {
                                    if (scheduleEvent.getItem() is ScheduleItemRef.HeaderPosition) {
                                        this.pageAdapter?.bindEvent(scheduleEvent)
                                    }
                                }
                            }
                        },
                    )
                    ?.let { subscription ->
                        this.updateSubscription?.dispose()
                        this.updateSubscription = subscription
                        this.getLifecycleDisposables() += subscription
                    }
            }
        }

        val update = viewState.getUpdate()
        if (update != null) {
            if (shouldPopulateContent) {
                // Only on first render: the day selector moves to the update's item, passing false
                // as the event flag.
                this.daySelector.updateDate(ScheduleEvent(update.getItem(), false))
            }

            this.scrollPending = false
            val events = update.getEvents()
            if (events != null) {
                for (scheduleEvent in events) {
                    val item = scheduleEvent.getItem()
                    if (item is ScheduleItemRef.DayPosition) {
                        this.daySelector.updateDate(scheduleEvent)
                    } else if (item is ScheduleItemRef.HeaderPosition && !viewState.isRefreshing()) {
                        this.pageAdapter?.bindEvent(scheduleEvent)
                        this.scrollPending = true
                    }
                }
            }

            if (!this.scrollPending) {
                val header = update.getHeader()
                if (header != null) {
                    this.pageAdapter?.bindEvent(ScheduleEvent(header, false))
                }
            }

            // Both the title and the section header follow the date of the update's item.
            this.updateTitle(update.getItem().getDate())
            this.updateSectionHeader(update.getItem().getDate())
        }

        // Example: index 1 whose item tag is "talks" while searchQuery is null sets searchQuery to
        // "talks" and rebinds the filter; the same tag on the next render does nothing.
        val index: Int? = viewState.getUpdate()?.getPageSelection()?.getIndex()
        if (index != null) {
            val items = viewState.getData()?.getItems()
            if (items != null) {
                val scheduleItem = items.get(index)
                if (scheduleItem != null && this.searchQuery != scheduleItem.getTag()) {
                    this.searchQuery = scheduleItem.getTag()
                    this.searchMenuController?.bindFilter(this.searchQuery)
                }
            }
        }

        this.handleActionState(viewState)
        this.contentLoaded = true
        // Starting login and moving straight to AUTHENTICATING stops a later render of the same
        // state from calling requireLogin again.
        if (viewState.getRequestStatus() === RequestStatus.REQUESTED) {
            AttendeeService.getInstance().requireLogin(this.getActivity(), this.authListener)
            this.onIntent(MviScheduleIntent.StateChangeIntent(RequestStatus.AUTHENTICATING))
        }
    }

    /**
     * Called from every onResume, so each return to the screen tracks a screen view when
     * navigation is present.
     */
    protected open fun postRefreshEvent() {
        val nav: Nav? = this.getNavigation()
        if (nav != null) {
            ScreenViewTracker.trackScreenView(SessionListScreenView(nav))
        }
    }

    protected open fun updateTitle(slot: ZonedDateTime?) {
        // Truncation makes 10:00 and 15:30 on the same day equal, so the title is set once per
        // day; a null slot falls back to the navigation title.
        val date: ZonedDateTime? = if (slot != null) slot.truncatedTo(ChronoUnit.DAYS) else null
        if (date == null) {
            this.requireActivity().setTitle(this.getNavigation()?.getTitle())
        } else if (date != this.selectedDate) {
            this.selectedDate = date
            this.requireActivity().setTitle(date.format(this.dataFormatter))
        }
    }

    private fun updateSectionHeader(slot: ZonedDateTime) {
        // Only the first part of the formatted header pair is shown.
        val (first, second) = scheduleDateFormatter.formatHeader(slot)

        sectionheader.text = first
    }

    protected open fun updateToday() {
        // Uses the configured schedule time zone, not the device zone, so today starts at midnight
        // in that zone.
        val now: ZonedDateTime = ZonedDateTime.now(this.configProvider.config().timeZone)
        val today: ZonedDateTime = now.truncatedTo(ChronoUnit.DAYS)
        this.daySelectorAdapter.setToday(today)
    }

    @Subscribe
    open fun getSearchClick(onSearchClick: SearchClickEvent) {
        val menuController: FilterMenuPresenter?
        if (onSearchClick.getClearSearch()) {
            menuController = this.searchMenuController
            if (menuController != null) {
                menuController.bindFilter(null as String?)
            }
        }

        if (onSearchClick.getRefreshMenu()) {
            this.requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * Built here because onViewCreated needs it before any state arrives.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.daySelectorAdapter = DaySelectorAdapter(this.settings.dayViewStyle(), this.configProvider.config())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The old presenter is unbound before being replaced; with filters hidden no presenter is
        // made and the old one stays as it was.
        if (!this.configProvider.config().isHideFilters) {
            val menuController: FilterMenuPresenter? = this.searchMenuController
            if (menuController != null) {
                menuController.unbind()
            }

            this.searchMenuController = Product.getInstance()
                .getProvider(ScreenComponent::class.java)
                .createFilterPresenter(menu, this.requireActivity())
                .apply { bindFilter(searchQuery) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The style is loaded before inflating, and applyTheme reads it in onViewCreated.
        val dayViewStyle: DayViewStyle = this.settings.dayViewStyle()
        val context: Context = this.requireContext()
        dayViewStyle.loadFromContext(context)
        return inflater.inflate(R.layout.fragment_schedule, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops coroutines started by any page adapter built with this scope.
        this.coroutineScope.coroutineContext.cancel()
        val menuController: FilterMenuPresenter? = this.searchMenuController
        if (menuController != null) {
            menuController.unbind()
        }

        this.searchMenuController = null
    }

    override fun onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu()
        val menuController: FilterMenuPresenter? = this.searchMenuController
        if (menuController != null) {
            menuController.unbind()
        }

        this.searchMenuController = null
    }

    override fun onDestroyView() {
        // Both pager listeners, the adapter and the tab link are removed, and the page adapter is
        // released and dropped; the lateinit view fields keep their old values until the next
        // onViewCreated.
        super.onDestroyView()
        this.viewPager.removeOnPageChangeListener(this.pageChangeListener)
        this.viewPager.removeOnPageChangeListener(this.scheduleAdapter)
        this.viewPager.setAdapter(null)
        this.tabLayout.setupWithViewPager(null)
        val pageAdapter: SchedulePageAdapter? = this.pageAdapter
        if (pageAdapter != null) {
            pageAdapter.release()
        }

        this.pageAdapter = null
    }

    override fun onResume() {
        // scheduleAdapter.resume runs after tracking on each resume.
        super.onResume()
        this.postRefreshEvent()
        this.scheduleAdapter.resume()
    }

    override fun onStart() {
        super.onStart()
        // Disposes everything left from the previous start, including the last page-update
        // subscription, before new subscriptions are added.
        this.getLifecycleDisposables().clear()
        val lifecycleDisposables: CompositeDisposable = this.getLifecycleDisposables()
        // The state stream is subscribed on the io scheduler and delivered on the main thread,
        // where each state reaches handleState.
        val scheduleViewState = this.viewModel.getScheduleViewState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        lifecycleDisposables += scheduleViewState.subscribeBy(
            onError = this::renderError,
            onNext = { state ->
                this.handleState(state)
            },
        )
        this.updateToday()
        // Page actions are turned into intents; with no page adapter this subscription is skipped.
        this.pageAdapter
            ?.observeActions()
            ?.subscribeBy(
                onNext = this::onIntent,
                onError = this::renderError,
            )
            ?.let { subscription ->
                this.getLifecycleDisposables() += subscription
            }

        // A tapped day becomes a DayChangedIntent carrying that day position.
        this.getLifecycleDisposables() += this.daySelector.getItemSelectedObservable().subscribeBy(
            onError = this::renderError,
            onNext = { dayPosition: ScheduleItemRef.DayPosition ->
                this.onIntent(MviScheduleIntent.DayChangedIntent(dayPosition))
            },
        )
        val activity: Activity? = this.getActivity()
        if (activity != null) {
            activity.registerReceiver(
                this.timeChangeReceiver,
                IntentFilter().apply {
                    this.addAction(Intent.ACTION_TIME_TICK)
                    this.addAction(Intent.ACTION_TIME_CHANGED)
                },
            )
        }

        // Registered last, once the views and subscriptions are ready for search events.
        EventBus.register(this)
    }

    override fun onStop() {
        // This method disposes no Rx subscriptions itself; the next onStart clears them.
        super.onStop()
        EventBus.unregister(this)
        val activity: Activity? = this.getActivity()
        if (activity != null) {
            activity.unregisterReceiver(this.timeChangeReceiver)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every non-null assertion here needs the matching id in fragment_schedule, or the view
        // setup throws.
        this.daySelector = view.findViewById(R.id.ds_days)!!
        this.daySelectorDivider = view.findViewById(R.id.day_selector_divider)!!
        this.tabContainer = view.findViewById(R.id.fl_tab_container)!!
        this.daySelector.setAdapter(this.daySelectorAdapter)
        this.tabLayout = view.findViewById(R.id.tl_schedule)!!
        this.viewPager = view.findViewById(R.id.vp_schedule)!!
        this.sectionheader = view.findViewById(R.id.tv_section_header)!!
        // Built with the Controller context and the configured time-zone id, not the fragment
        // context.
        this.scheduleDateFormatter = DateFormatter(
            Controller.getContext(),
            configProvider.config().timeZone.id
        )
        // The page adapter gets the two callback lambdas and the shared coroutine scope; it must
        // exist before the pager is given it and before onStart observes its actions.
        this.pageAdapter = SchedulePageAdapter(
            this.requireContext(),
            this.configProvider,
            this.settings,
            this.actionExecutor,
            this.requestAuthAction,
            this.actionClickHandler,
            this.coroutineScope
        )

        this.viewPager.setAdapter(pageAdapter)
        this.tabLayout.setupWithViewPager(this.viewPager)
        // pageChangeListener sends day-change intents on user swipes, and scheduleAdapter tracks
        // page selection; renderState detaches only the latter during programmatic jumps.
        this.viewPager.addOnPageChangeListener(pageChangeListener)
        this.viewPager.addOnPageChangeListener(scheduleAdapter)
        this.applyTheme(this.settings.dayViewStyle())
    }

    companion object {
        /**
         * Tag for the warnings logged in renderError.
         */
        private const val TAG = "ScheduleFragment"
    }
}
