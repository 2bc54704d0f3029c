package app.schedule.viewmodel

import agenda.Item
import agenda.Page
import app.actions.ActionComponent
import app.schedule.di.ScheduleAppComponent
import app.state.ScheduleStateKind
import app.state.ScheduleStateViewModel
import app.state.ScheduleViewState
import app.viewmodel.BaseViewModel
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import deeplink.ScheduleSource
import io.reactivex.Observable
import listitems.ScheduleDay
import listitems.ScheduleItem
import listitems.SectionItem
import schedulemodel.ScheduleData
import scheduleupdate.ScheduleEvent
import scheduleupdate.ScheduleItemRef
import scheduleupdate.ScheduleUpdate
import sessions.EventDay
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * The schedule screen's view model: loads the pages of the schedule, makes the days of the day
 * selector from their sessions, and keeps the selected page and day.
 */
open class ScheduleViewModel(
    protected val actionComponent: ActionComponent,
    protected val appComponent: ScheduleAppComponent,
    protected val mapper: PageViewModelMapper
) : BaseViewModel<MviScheduleIntent, ScheduleViewState, ScheduleStateViewModel>() {

    override val initialState: ScheduleViewState = ScheduleViewState()

    override val initialIntent: MviScheduleIntent = MviScheduleIntent.LoadIntent

    /** The page and day that the last link opened with, until the data is there to select them. */
    private var pendingSource: ScheduleSource? = null
    private var pageIndex = 0
    private var dayIndex = 0

    private val dayLabelFormat = DateTimeFormatter.ofPattern("EEE d")

    /** Opens the schedule at the link's page and day. */
    open fun setSource(source: ScheduleSource) {
        pendingSource = source
        dispatch(MviScheduleIntent.SourceIntent(source))
    }

    open fun getScheduleViewState(): Observable<ScheduleViewState> = states

    override fun processIntent(intent: MviScheduleIntent): Observable<ScheduleStateViewModel> = when (intent) {
        is MviScheduleIntent.LoadIntent -> loadData().map { data ->
            ScheduleStateViewModel { state -> onData(state, data) }
        }
        is MviScheduleIntent.SourceIntent -> reduce { state ->
            val data = state.getData()
            if (data == null) state.copy(update = null, refreshing = false) else state.copy(update = applySource(data), refreshing = false, kind = ScheduleStateKind.Idle)
        }
        is MviScheduleIntent.DayChangedIntent -> reduce { state ->
            val data = state.getData()
            state.copy(update = data?.let { onDayChanged(it, intent.item) }, refreshing = false, kind = ScheduleStateKind.Idle)
        }
        is MviScheduleIntent.StateChangeIntent -> reduce { state ->
            state.copy(requestStatus = intent.status, update = null, refreshing = false, kind = ScheduleStateKind.Idle)
        }
        is MviScheduleIntent.ActionIntent -> reduce { state ->
            state.copy(kind = ScheduleStateKind.ActionState(intent.actionModel), update = null, refreshing = false)
        }
        is MviScheduleIntent.ActionResultIntent -> reduce { state ->
            state.copy(kind = ScheduleStateKind.Idle, update = null, refreshing = false)
        }
    }

    private fun reduce(change: (ScheduleViewState) -> ScheduleViewState): Observable<ScheduleStateViewModel> =
        Observable.just(ScheduleStateViewModel(change))

    /** The pages of the schedule, again each time the sessions change. */
    protected open fun loadData(): Observable<ScheduleData> =
        appComponent.sessionItemsSource().getItems()
            .compose(appComponent.itemsTransformer())
            .map { items -> items.filterIsInstance<Item>() }
            .compose(appComponent.listTransformer())
            .map { pages -> pages.filterIsInstance<Page>() }
            .compose(mapper.pageListMapper())
            .map { items -> ScheduleData(createDays(items), items) }

    /** The days of the sessions on the pages, in the schedule's time zone, in order. */
    protected open fun createDays(items: List<ScheduleItem>): List<ScheduleDay> {
        val zone = appComponent.config().timeZone
        return items.asSequence()
            .flatMap { it.items.values.asSequence() }
            .mapNotNull { (it as? SectionItem)?.date }
            .map { it.withZoneSameInstant(zone).truncatedTo(ChronoUnit.DAYS) }
            .distinct()
            .sortedBy { it.toInstant() }
            .map { mapper.createEventDay(EventDay(it, it.format(dayLabelFormat))) }
            .toList()
    }

    private fun onData(state: ScheduleViewState, data: ScheduleData): ScheduleViewState {
        val refreshing = state.getData() != null
        val update = if (pendingSource != null || !refreshing) {
            applySource(data)
        } else {
            // a reload keeps the page and day, and the list where it is
            select(data, pageIndex, dayIndex, withHeader = false)
        }
        // new data always refreshes the content: the screen marks its content loaded after the first (empty) state
        return state.copy(data = data, update = update, refreshing = true, kind = ScheduleStateKind.Idle)
    }

    /** Selects the page and day of the pending link (the first page, and today or the first day, by default). */
    private fun applySource(data: ScheduleData): ScheduleUpdate? {
        val source = pendingSource
        pendingSource = null
        val pages = data.getItems()
        val page = source?.page?.let { key -> pages.indexOfFirst { it.key == key } } ?: -1
        val days = data.getDays()
        val zone = appComponent.config().timeZone
        val wanted: LocalDate = source?.day?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: ZonedDateTime.now(zone).toLocalDate()
        val day = days.indexOfFirst { it.date.withZoneSameInstant(zone).toLocalDate() == wanted }
        return select(data, if (page >= 0) page else 0, if (day >= 0) day else 0, withHeader = true)
    }

    private fun onDayChanged(data: ScheduleData, item: ScheduleItemRef): ScheduleUpdate? = when (item) {
        is ScheduleItemRef.DayPosition -> select(data, pageIndex, item.getIndex(), withHeader = true)
        is ScheduleItemRef.PageSelection -> select(data, item.getIndex() ?: 0, dayIndex, withHeader = true)
        is ScheduleItemRef.HeaderPosition -> {
            // the user scrolled a page to another day: the day selector follows, the list stays
            val zone = appComponent.config().timeZone
            val date = item.getDate()?.withZoneSameInstant(zone)?.toLocalDate()
            val day = data.getDays().indexOfFirst { it.date.withZoneSameInstant(zone).toLocalDate() == date }
            if (day < 0 || day == dayIndex) {
                null
            } else {
                select(data, pageIndex, day, withHeader = false)?.let { update ->
                    ScheduleUpdate(update.getItem(), update.getPageSelection(), null, listOf(ScheduleEvent(update.getItem(), true)))
                }
            }
        }
    }

    /** The update that shows the page and day, with the page's first header of that day or after it. */
    private fun select(data: ScheduleData, page: Int, day: Int, withHeader: Boolean): ScheduleUpdate? {
        val days = data.getDays()
        val pages = data.getItems()
        if (days.isEmpty()) {
            return null
        }
        pageIndex = page.coerceIn(0, (pages.size - 1).coerceAtLeast(0))
        dayIndex = day.coerceIn(0, days.size - 1)
        val scheduleDay = days[dayIndex]
        val dayPosition = ScheduleItemRef.DayPosition(scheduleDay.date, dayIndex)
        val header = if (withHeader) pages.getOrNull(pageIndex)?.let { findHeader(it, scheduleDay) } else null
        return ScheduleUpdate(dayPosition, ScheduleItemRef.PageSelection(pageIndex, scheduleDay.id), header)
    }

    private fun findHeader(page: ScheduleItem, day: ScheduleDay): ScheduleItemRef.HeaderPosition? {
        val zone = appComponent.config().timeZone
        val start = day.date.withZoneSameInstant(zone).toLocalDate()
        for ((id, row) in page.items) {
            val date = (row as? SectionItem)?.date ?: continue
            if (!date.withZoneSameInstant(zone).toLocalDate().isBefore(start)) {
                val position = page.positions[id] ?: continue
                return ScheduleItemRef.HeaderPosition(pageIndex, position, date)
            }
        }
        return null
    }
}
