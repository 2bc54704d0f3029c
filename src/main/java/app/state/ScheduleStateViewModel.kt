package app.state

import app.viewmodel.StateReducer

/**
 * One change of the schedule's state, made by the view model from an intent or new data.
 */
class ScheduleStateViewModel(private val change: (ScheduleViewState) -> ScheduleViewState) : StateReducer<ScheduleViewState>() {
    override fun reduce(state: ScheduleViewState): ScheduleViewState = change(state)
}
