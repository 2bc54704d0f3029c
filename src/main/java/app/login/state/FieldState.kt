package app.login.state

/**
 * The check of one login field: empty, valid, or wrong with the message shown under it.
 */
sealed class FieldState {
    object Empty : FieldState()

    object Valid : FieldState()

    data class Error(val message: String) : FieldState()
}
