package app.sessions2

import agenda.Item
import app.sessions.ItemsToItemsTransformer
import com.pritelor.library.feature.schedule.filters.SessionFiltersUseCase
import io.reactivex.Observable
import io.reactivex.ObservableSource
import sessions.ScheduleSession

/**
 * Keeps the sessions that the schedule's current filter selects, again each time it changes.
 */
class SessionGroupTransformer(
    private val filtersUseCase: SessionFiltersUseCase
) : ItemsToItemsTransformer {

    override fun apply(upstream: Observable<List<Item>>): ObservableSource<List<Item>> =
        Observable.combineLatest(upstream, filtersUseCase.observeFilter()) { items, filter ->
            items.filter { it !is ScheduleSession || filter.matches(it) }
        }
}
