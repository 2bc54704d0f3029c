/*
 * Turns filter actions into state changes for the filter screen. Initialize loads a session filter
 * use case from the registry and starts a draft from its current filter. Update, UpdateState and
 * ClearAction change only the draft and the shown items, and recount the sessions with each
 * change. ReloadAction applies the draft to the use case, while DismissAction resets the use
 * case's filter. Both closing actions set shouldClose.
 */
package app.filter

import app.filter.registry.FilterRegistry
import app.filters.session.SessionFilter
import app.viewmodel.BaseViewModel
import catalog.Category
import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.pritelor.library.feature.schedule.filters.SessionFiltersUseCase
import filter.action.FilterAction
import filterdata.FilterData
import filterdata.FilterItem
import filterstate.FilterEffect
import filterstate.FilterViewState
import filtertype.FilterType
import io.reactivex.Observable

/**
 * The filter screen's view model: the session filter being chosen (its time range and tracks),
 * how many sessions it keeps, and applying or resetting it.
 */
open class FilterViewModel(
    private val registry: FilterRegistry
) : BaseViewModel<FilterAction, FilterViewState, FilterEffect>() {

    override val initialState: FilterViewState = FilterViewState()

    /**
     * The filter id here is null, so this first intent yields nothing. Loading starts only when an
     * Initialize with an id arrives.
     */
    override val initialIntent: FilterAction = FilterAction.Initialize(null)

    /**
     * Stays null until an Initialize finds a use case. Until then every other action returns an
     * empty stream.
     */
    private var useCase: SessionFiltersUseCase? = null

    /** The filter being chosen, applied only by ReloadAction. */
    private var draft = SessionFilter()

    val filterViewState: Observable<FilterViewState>
        get() = states

    override fun processIntent(intent: FilterAction): Observable<FilterEffect> {
        if (intent is FilterAction.Initialize) {
            // A null id, or an id the registry has no use case for, returns an empty stream and
            // leaves useCase and draft unchanged.
            val loaded = intent.filterId?.let { registry.getUseCase(it) } ?: return Observable.empty()
            useCase = loaded
            draft = loaded.currentFilter()
            // Only the first track list is used, so the items are built once. The total count uses
            // an empty SessionFilter and the selected count uses the draft. Each count takes one
            // value, so each action emits one effect.
            return loaded.observeTracks().take(1).flatMap { tracks ->
                counts(loaded).map { (total, selected) ->
                    FilterEffect { FilterViewState(FilterData(createItems(loaded, tracks), total, selected)) }
                }
            }
        }
        val current = useCase ?: return Observable.empty()
        return when (intent) {
            is FilterAction.Update -> {
                val value = intent.filterValue
                // An IntRange replaces the minutes, and a List keeps only its String entries as a
                // set; for example, ["a", "a", 3] becomes {"a"}. Any other value leaves the draft
                // unchanged, but the item still shows that value as its state.
                draft = when (value) {
                    is IntRange -> draft.copy(minutes = value)
                    is List<*> -> draft.copy(tracks = value.filterIsInstance<String>().toSet())
                    else -> draft
                }
                // The changed item takes the new value, every item gets isActive set to false, and
                // the counts are refreshed. If the state has no data yet, the effect leaves it as
                // it is.
                counts(current).map { (total, selected) ->
                    FilterEffect { state -> state.copy(data = state.data?.let { data -> data.copy(items = data.items.mapIndexed { index, item -> if (index == intent.index) item.copy(state = value, isActive = false) else item.copy(isActive = false) }, totalCount = total, selectedCount = selected) }) }
                }
            }
            is FilterAction.UpdateState -> Observable.just(FilterEffect { state ->
                state.copy(data = state.data?.let { data -> data.copy(items = data.items.mapIndexed { index, item -> if (index == intent.index) item.copy(extra = intent.newState, isActive = false) else item.copy(isActive = false) }) })
            })
            is FilterAction.ClearAction -> {
                // The draft is cleared, and every item returns to its empty selection with
                // isActive set to true.
                draft = SessionFilter()
                counts(current).map { (total, selected) ->
                    FilterEffect { state -> state.copy(data = state.data?.let { data -> data.copy(items = data.items.map { item -> item.copy(state = emptySelection(item.filterType), isActive = true) }, totalCount = total, selectedCount = selected) }) }
                }
            }
            is FilterAction.ReloadAction -> {
                // This is the only place where the draft reaches the use case.
                current.apply(draft)
                Observable.just(FilterEffect { state -> state.copy(shouldClose = true) })
            }
            is FilterAction.DismissAction -> {
                // Both the applied filter and the draft are cleared.
                current.reset()
                draft = SessionFilter()
                Observable.just(FilterEffect { state -> state.copy(shouldClose = true) })
            }
            else -> Observable.empty()
        }
    }

    /** How many sessions there are, and how many the draft keeps. */
    private fun counts(useCase: SessionFiltersUseCase): Observable<Pair<Int, Int>> =
        Observable.zip(
            useCase.observeResultCount(SessionFilter()).take(1),
            useCase.observeResultCount(draft).take(1)
        ) { total, selected -> total to selected }

    /**
     * The empty selection for a time range is the whole day, 0..MINUTES_IN_DAY. For every other
     * type it is an empty list.
     */
    private fun emptySelection(type: FilterType): Any =
        if (type == FilterType.TimeRange) 0..SessionFilter.MINUTES_IN_DAY else emptyList<String>()

    /** The time range of the day, then the tracks (each under its parent). */
    protected open fun createItems(useCase: SessionFiltersUseCase, tracks: List<Category>): List<FilterItem> {
        val ids = tracks.map { it.id }.toSet()
        // A root is any track with no parent, or with a parent that is missing from the list. Each
        // root holds the tracks whose parent is that root. For example, A (no parent), B (parent
        // A) and C (parent X, which is absent) give the roots A, holding B, and C.
        val tree = tracks.filter { it.parentId == null || it.parentId !in ids }.map { parent ->
            FilterTreeItem(parent.id, parent.name, tracks.filter { it.parentId == parent.id }.map { FilterTreeItem(it.id, it.name) })
        }
        // The time range runs over 0..MINUTES_IN_DAY and is set to the draft's minutes, or to the
        // whole day when the draft has none. The checklist is set to the draft's tracks.
        return listOf(
            FilterItem(useCase.temporalTitle(), FilterType.TimeRange, 0..SessionFilter.MINUTES_IN_DAY, null, draft.minutes ?: 0..SessionFilter.MINUTES_IN_DAY),
            FilterItem(useCase.categoryTitle(), FilterType.Checklist, tree, null, draft.tracks.toList())
        )
    }
}
