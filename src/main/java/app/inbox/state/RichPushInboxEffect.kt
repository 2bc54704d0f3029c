package app.inbox.state

import app.inbox.presentation.RichPushMessage
import app.viewmodel.StateReducer

/**
 * The changes that the push inbox's view model makes to the screen's state.
 */
sealed class RichPushInboxEffect : StateReducer<RichPushInboxState>() {

    /** A fetch has started. */
    object Loading : RichPushInboxEffect() {
        override fun reduce(state: RichPushInboxState) = state.copy(isLoading = true)
    }

    /** A fetch has finished, with the inbox's messages and the error when it failed. */
    class Loaded(private val messages: List<RichPushMessage>, private val error: Throwable?) : RichPushInboxEffect() {
        override fun reduce(state: RichPushInboxState) =
            state.copy(data = messages, isLoading = false, error = error)
    }

    /** The row at position was picked (and its message read). */
    class Selected(private val position: Int, private val messages: List<RichPushMessage>) : RichPushInboxEffect() {
        override fun reduce(state: RichPushInboxState) = state.copy(data = messages, position = position)
    }
}
