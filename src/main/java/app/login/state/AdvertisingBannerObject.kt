package app.login.state

import app.viewmodel.StateReducer

/**
 * The changes of the login screen's state. Each one clears the last error, so an error is shown
 * once.
 */
sealed class AdvertisingBannerObject : StateReducer<LoginViewState>() {

    /** Show a form. */
    class Show(private val action: LoginAction) : AdvertisingBannerObject() {
        override fun reduce(state: LoginViewState) =
            state.copy(action = action, isLoading = false, error = null)
    }

    /** A request was sent and waits for its answer. */
    object Loading : AdvertisingBannerObject() {
        override fun reduce(state: LoginViewState) =
            state.copy(action = LoginAction.Idle, isLoading = true, error = null)
    }

    /** The captcha page runs before a login email is asked for. */
    class Recaptcha(private val email: String, private val isResend: Boolean) : AdvertisingBannerObject() {
        override fun reduce(state: LoginViewState) = state.copy(
            action = LoginAction.ShowRecaptcha, isLoading = false, email = email, isResend = isResend, error = null)
    }

    class EmailSent(private val email: String, private val isResend: Boolean) : AdvertisingBannerObject() {
        override fun reduce(state: LoginViewState) = state.copy(
            action = LoginAction.ShowEmailSent, isLoading = false, email = email, isResend = isResend, error = null)
    }

    /** A request failed: its error is shown and the form that sent it comes back. */
    class Failed(private val error: Throwable, private val action: LoginAction) : AdvertisingBannerObject() {
        override fun reduce(state: LoginViewState) =
            state.copy(action = action, isLoading = false, error = error)
    }

    /** Logged in: the screen closes. */
    object LoggedIn : AdvertisingBannerObject() {
        override fun reduce(state: LoginViewState) = state.copy(
            action = LoginAction.DismissIfShowing, isLoading = false, isTerminal = true, error = null)
    }

    /** Closed by the user. */
    object Closed : AdvertisingBannerObject() {
        override fun reduce(state: LoginViewState) =
            state.copy(action = LoginAction.Idle, isLoading = false, isTerminal = true, error = null)
    }

    class PasswordlessField(private val field: FieldState) : AdvertisingBannerObject() {
        override fun reduce(state: LoginViewState) =
            state.copy(action = LoginAction.Idle, passwordlessState = field, error = null)
    }

    class UsernameField(private val field: FieldState) : AdvertisingBannerObject() {
        override fun reduce(state: LoginViewState) =
            state.copy(action = LoginAction.Idle, usernameState = field, error = null)
    }

    class PasswordField(private val field: FieldState) : AdvertisingBannerObject() {
        override fun reduce(state: LoginViewState) =
            state.copy(action = LoginAction.Idle, passwordState = field, error = null)
    }
}
