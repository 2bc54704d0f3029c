package app.login.state

/**
 * The step that the login screen shows for a state.
 */
enum class LoginAction {
    ShowLoading,
    ShowRecaptcha,
    ShowEmailSent,
    ShowMagicLinkForm,
    ShowUsernamePasswordForm,
    DismissIfShowing,
    Idle
}
