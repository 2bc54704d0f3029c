package filterstate

import app.viewmodel.StateReducer

/**
 * One change of the filter screen's state, made by its view model.
 */
class FilterEffect(private val change: (FilterViewState) -> FilterViewState) : StateReducer<FilterViewState>() {
    override fun reduce(state: FilterViewState): FilterViewState = change(state)
}
