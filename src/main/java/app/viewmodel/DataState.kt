package app.viewmodel

/**
 * A model to provide an interface when accessing mutable data
 * in asynchronous use-cases, with error handling and a position marker.
 */
interface DataState<VM> : ViewState {
    /**
     * Null when no failure is recorded. Position is null when nothing in data is marked.
     */
    val error: Throwable?
    val isLoading: Boolean
    val position: Int?
    val data: List<VM>
}
