package viewstate

import app.viewmodel.ViewState
import contact.request.LoadingState

/**
 * What the contact-me screen shows: whether a request is on its way and, once answered, whether
 * it was taken (null before any answer).
 */
data class ContactMeState(
    val loadingState: LoadingState = LoadingState.Idle,
    val success: Boolean? = null
) : ViewState
