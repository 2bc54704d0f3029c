package app.login.state

import app.login.config.LoginConfig
import app.viewmodel.ViewState

/**
 * What the login screen shows: the step, the fields' checks, a running request, the error of the
 * last one, and whether the login is over (isTerminal).
 */
data class LoginViewState(
    val config: LoginConfig = LoginConfig(),
    val action: LoginAction = LoginAction.Idle,
    val isLoading: Boolean = false,
    val isTerminal: Boolean = false,
    val email: String = "",
    val isResend: Boolean = false,
    val error: Throwable? = null,
    val passwordlessState: FieldState = FieldState.Empty,
    val usernameState: FieldState = FieldState.Empty,
    val passwordState: FieldState = FieldState.Empty
) : ViewState
