/*
 * Turns a use case's filters, together with its latest selections and states, into a list of
 * filter items that is rebuilt whenever either stream emits.
 */
package app.filter

import filterdata.FilterItem
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import usecase.FilterUseCase

open class FilterDataSource {

    open fun combineFilters(useCase: FilterUseCase): Observable<List<FilterItem>> {
        // combineLatest emits only after both streams have emitted once. When a filter is dropped,
        // every later item moves down one position.
        return Observables.combineLatest(
            useCase.selections,
            useCase.states
        ) { selections, states ->
            val pairs = selections.zip(states)

            // Filters without both a selection and a state are left out
            useCase.filters.mapIndexedNotNull { index, filter ->
                val selection = pairs[index].first ?: return@mapIndexedNotNull null
                val state = pairs[index].second ?: return@mapIndexedNotNull null
                FilterItem(filter.title, filter.values, filter.name, selection, state)
            }
        }
    }
}
