package app.login.intent

import app.login.state.LoginAction
import app.viewmodel.ViewIntent

/**
 * What the login screen hands to its view model: clicks on its buttons, its fields' changes and
 * its dismissal.
 */
sealed class LoginIntent : ViewIntent {

    /** Show the form that the action names (the sign-in button, and the first form shown). */
    class SignInClicked(val action: LoginAction) : LoginIntent()

    /** Ask for a login email; the token is the captcha page's answer, null before it ran. */
    class RequestMagicLink(val email: String, val isResend: Boolean, val token: String? = null) : LoginIntent()

    class LoginClicked(val username: String, val password: String) : LoginIntent()

    class PasswordlessUsernameChanged(val text: String) : LoginIntent()

    class UsernameChanged(val text: String) : LoginIntent()

    class PasswordChanged(val text: String) : LoginIntent()

    /** The user closed the screen before the login finished. */
    class Dismissed : LoginIntent()
}
