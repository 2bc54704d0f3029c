/*
 * Models each change to ScheduleUiState as a sealed reducer: a subclass takes the previous state
 * and returns the next one. Position and the two take-over actions copy the previous state and
 * change only a few fields. Loading, Idle and Error build a fresh state, so every field they do
 * not set takes ScheduleUiState's default. Data also builds a fresh state but carries the previous
 * kind over. All kind changes go through getKindOrEmpty, addTakeOver and consumeTakeOver on the
 * kind.
 */
package app.state

import actions.ActionModel
import app.viewmodel.StateReducer
import items.ListItem
import java.io.Serializable

sealed class StateAction : StateReducer<ScheduleUiState>(), Serializable {

    // ACTIONS ///////////////////////////////////////////////////////////////
    data class Position(val position: Int?) : StateAction() {
        /**
         * Clears loading and stores the position, null included; kind passes through
         * getKindOrEmpty.
         */
        override fun reduce(previousState: ScheduleUiState): ScheduleUiState {
            return previousState.copy(
                isLoading = false,
                position = position,
                kind = previousState.kind.getKindOrEmpty())
        }
    }
    data class AddTakeOverAction(val actionModel: ActionModel) : StateAction() {
        /**
         * Only kind changes; items, position, loading and error stay as they were.
         */
        override fun reduce(previousState: ScheduleUiState): ScheduleUiState {
            return previousState.copy(kind = previousState.kind.addTakeOver(actionModel))
        }
    }
    data class TakeOverActionConsumed(val actionModel: ActionModel) : StateAction() {
        override fun reduce(previousState: ScheduleUiState): ScheduleUiState {
            return previousState.copy(kind = previousState.kind.consumeTakeOver(actionModel))
        }
    }

    // STATES /////////////////////////////////////////////////////////////////

    class Loading : StateAction() {
        /**
         * The previous items, error, position and kind are all dropped.
         */
        override fun reduce(previousState: ScheduleUiState): ScheduleUiState {
            return ScheduleUiState(isLoading = true)
        }
    }

    class Idle : StateAction() {
        override fun reduce(previousState: ScheduleUiState): ScheduleUiState {
            // Only items is set explicitly; loading and error also go back to their defaults.
            return ScheduleUiState(items = null)
        }
    }

    data class Error(val reason: Throwable) : StateAction() {
        override fun reduce(previousState: ScheduleUiState): ScheduleUiState {
            // Previous items and kind are lost; only the error is kept.
            return ScheduleUiState(error = reason)
        }
    }

    data class Data(val data: List<ListItem>) : StateAction() {
        override fun reduce(previousState: ScheduleUiState): ScheduleUiState {
            // Position is not passed, so it resets to its default while kind is kept.
            return ScheduleUiState(
                isLoading = false,
                items = data,
                kind = previousState.kind.getKindOrEmpty(),
                error = null,
            )
        }
    }
}
