package viewstate

import app.viewmodel.StateReducer
import contact.request.LoadingState

/**
 * The changes of the contact-me screen's state.
 */
sealed class ContactMeReducer : StateReducer<ContactMeState>() {

    /** Back to the empty form. */
    object Reset : ContactMeReducer() {
        override fun reduce(state: ContactMeState) = ContactMeState()
    }

    /** A request was sent and waits for its answer. */
    object Loading : ContactMeReducer() {
        override fun reduce(state: ContactMeState) = state.copy(loadingState = LoadingState.Loading, success = null)
    }

    /** The answer arrived. */
    data class Result(val success: Boolean) : ContactMeReducer() {
        override fun reduce(state: ContactMeState) = state.copy(loadingState = LoadingState.Idle, success = success)
    }
}
