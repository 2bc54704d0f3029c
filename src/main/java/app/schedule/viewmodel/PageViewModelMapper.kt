package app.schedule.viewmodel

import actions.ActionModel
import actions.ActionType
import actionable.ActionableSessionItem
import agenda.HiddenItem
import agenda.Page
import agenda.PageType
import agenda.ScheduleEntry
import agenda.SessionGroup
import app.accessibility.AccessibilityStrings
import listitems.AgendaHeaderItem
import listitems.EventDayItem
import listitems.HeaderItem
import listitems.ListItem
import listitems.ScheduleDay
import listitems.ScheduleItem
import listitems.SectionItem
import listitems.SessionItem
import listitems.TimeSlotItem
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import schedule.config.ScheduleConfig
import sessions.EventDay
import sessions.TimedSessionGroup

/**
 * Converts models to view models for easier display.
 *
 * Also hosts a number of transformers for converting individual item model to view model
 * objects.
 */
open class PageViewModelMapper(
        private val semantics: AccessibilityStrings,
        private val config: ScheduleConfig
) {

    /**
     * Transformers are keyed by exact runtime class. A later registration for the same type
     * replaces the earlier one, including the defaults set in init.
     */
    private val transformers = linkedMapOf<Class<*>, SessionManager<*, *>>()
    /**
     * Titles are read once at construction. Later changes in semantics are not seen.
     */
    private val myAgendaTitle = semantics.agendaEmptyTitle
    private val myAgendaSubtitle = semantics.agendaEmptySubtitle

    private val scheduleTitle = semantics.scheduleEmptyDayTitle
    private val scheduleSubtitle = semantics.scheduleEmptyDaySubtitle

    init {
        registerTransformer(ItemPageTransformer())
        registerTransformer(SessionTransformer())
        registerTransformer(SessionGroupTransformer())
        registerTransformer(BreakTransformer())
        registerTransformer(EventDayTransformer())
    }

    /**
     * Maps each emitted page list. If every page has no groups, an empty list is emitted.
     */
    open fun pageListMapper() = ObservableTransformer<List<Page>, List<ScheduleItem>> {
        // Transform Page list to ScheduleItem List
        val scheduleItems = it.map { list -> toPageViewModels(list) }
        scheduleItems
    }

    /**
     * Only MY_AGENDA and SCHEDULE pages add a header to groups with no visible items. Other kinds
     * return null and add no row.
     */
    open fun createAgendaHeader(pageType: PageType, sectionViewModel: SectionItem): HeaderItem? {
        return when (pageType) {
            PageType.Kind.MY_AGENDA -> {
                AgendaHeaderItem(myAgendaTitle,
                        myAgendaSubtitle, sectionViewModel.sectionId)
            }
            PageType.Kind.SCHEDULE -> {
                AgendaHeaderItem(scheduleTitle,
                        scheduleSubtitle, sectionViewModel.sectionId)
            }
            else -> null
        }
    }

    /**
     * Registers a transformer for converting items from models to view models.
     */
    fun registerTransformer(transformer: SessionManager<*, *>) {
        transformers[transformer.type.java] = transformer
    }

    /**
     * Transform [EventDay] models into view models.
     */
    open fun createEventDay(eventDay: EventDay): ScheduleDay = EventDayItem(eventDay.date, eventDay.label)

    /**
     * Delegates to the appropriate transformer for converting the view item into
     * the appropriate view model.
     */
    @Suppress("UNCHECKED_CAST")
    open fun createItemViewModel(scheduleItem: ScheduleEntry, sectionViewModel: SectionItem): ListItem? {
        // try to determine item actions
        val (item: ScheduleEntry, actions: Map<ActionType, ActionModel>?) = if (scheduleItem is ActionableSessionItem) {
            // item is scheduleItem in both branches, so only the actions differ. The lookup key
            // stays the entry's own class.
            scheduleItem to scheduleItem.actions
        } else {
            scheduleItem to null
        }

        // An entry whose exact class has no transformer yields null and is dropped. The cast
        // relies on registerTransformer keying each transformer by its own type.
        return (transformers[item.javaClass] as SessionManager<ScheduleEntry, ListItem>?)?.createViewModel(item, sectionViewModel, actions)
    }

    /**
     * Create a single schedule item with the given session groups.
     */
    open fun createPageViewModel(page: Page): ScheduleItem {
        // items keeps display order. positions maps an id to its row, and indexes maps a row back
        // to the id.
        val items = LinkedHashMap<Any, ListItem>()
        val positions = LinkedHashMap<Any, Int>()
        val indexes = LinkedHashMap<Int, Any>()

        // Example: group A has two items, so its section is row 0 and its items are rows 1 and 2.
        // Group B's section is then row 3.
        var position = 0
        var emptyPage = true
        for (entry in page.itemsByGroup.entries) {
            val sessionGroup = entry.key
            val section = entry.value
            var emptySection = true
            var sectionViewModel: SectionItem? = null

            for (item in section) {
                if (item is HiddenItem) {
                    // skip hidden items
                    continue
                }

                // group not empty (at least one item is visible)
                emptySection = false
                // These flags are set before the transformer runs. A group whose visible items all
                // map to null still counts as filled, so it gets no agenda header, and the page is
                // kept.
                emptyPage = false

                if (sectionViewModel == null) {
                    // we need a section view model for this list
                    // of items
                    sectionViewModel = createSection(sessionGroup)

                    // register the section view model
                    items[sectionViewModel.id] = sectionViewModel
                    positions[sectionViewModel.id] = position
                    indexes[position] = sectionViewModel.id
                }

                val uv = createItemViewModel(item, sectionViewModel)
                if (uv == null) {
                    // item skipped, same as if hidden
                    continue
                }

                items[uv.id] = uv
                position += 1
                positions[uv.id] = position
                indexes[position] = uv.id
            }

            // This also covers a group with no entries at all. Its section takes the current row,
            // and the header takes the next one.
            if (emptySection) {
                // no visible items, add the agenda header

                if (sectionViewModel == null) {
                    // we need a section view model for this list
                    // of items
                    sectionViewModel = createSection(sessionGroup)

                    // register the section view model
                    items[sectionViewModel.id] = sectionViewModel
                    positions[sectionViewModel.id] = position
                    indexes[position] = sectionViewModel.id
                }

                val agendaHeader = createAgendaHeader(page.pageType, sectionViewModel)

                if (agendaHeader != null) {
                    items[agendaHeader.id] = agendaHeader
                    position += 1

                    positions[agendaHeader.id] = position
                    indexes[position] = agendaHeader.id
                }
            }

            // Reserves the row for the next group's section. Without it, that section would
            // overwrite the last item's index.
            position += 1
        }

        // When every item is hidden, all rows are dropped, including headers added for empty
        // groups.
        if (emptyPage) {
            items.clear()
            positions.clear()
            indexes.clear()
        }

        val pageModel = ScheduleItem(
                page.name, items, positions,
                indexes, page.pageType, page.key, page.order
        )

        return pageModel
    }

    /**
     * Convert models to view items.
     */
    open fun toPageViewModels(pageList: List<Page>): List<ScheduleItem> {
        // An empty list is returned only when no page has any group. Otherwise every page is
        // mapped, and empty ones come out with no rows.
        val empty = pageList.all { it.itemsByGroup.isEmpty() }

        return if (empty) {
            emptyList()
        } else {
            pageList.map { createPageViewModel(it) }
        }
    }

    /**
     * Every untimed group gets the same TimeSlotItem instance.
     */
    open fun createSection(sessionGroup: SessionGroup): SectionItem = when (sessionGroup) {
        is TimedSessionGroup -> {
            // transform into a session view model
            SessionItem(sessionGroup.startTime)
        }
        else -> {
            // default to vanilla time slot group
            TimeSlotItem
        }
    }

    open fun sessionsMapper() = ObservableTransformer<Map<SessionGroup, List<ScheduleEntry>>, List<ListItem>> { upstream: Observable<Map<SessionGroup, List<ScheduleEntry>>> ->
        // transform session models to view models
        val listObservable = upstream.map { sessions: Map<SessionGroup, List<ScheduleEntry>> ->
            toSectionViewModels(sessions)
        }

        return@ObservableTransformer listObservable
    }

    /**
     * Convert [ScheduleEntry] models to [ListItem] view models.
     *
     * [HiddenItem]s are not converted.
     */
    open fun toSectionViewModels(groupedSessions: Map<SessionGroup, List<ScheduleEntry>>): List<ListItem> {
        // Builds a flat list with no position maps. Each group emits its section first, even when
        // all its items are hidden or dropped.
        val items = mutableListOf<ListItem>()

        for (entry in groupedSessions.entries) {
            val sessionGroup = entry.key

            val section = entry.value

            // create a section for the items in this group
            val sectionViewModel = createSection(sessionGroup)
            items += sectionViewModel

            for (item in section) {
                if (item is HiddenItem) {
                    // skip hidden items
                    continue
                }

                val uv = createItemViewModel(item, sectionViewModel)
                if (uv == null) {
                    // item was skipped
                    continue
                } else {
                    items += uv
                }
            }
        }

        return items
    }
}
