/*
 * Shape shared by view states: a loading flag, an optional error and data of type VM.
 */
package app.state

import app.viewmodel.ViewState

interface UiState<VM> : ViewState {
    val isLoading: Boolean
    val error: Throwable?
    val data: VM
}
