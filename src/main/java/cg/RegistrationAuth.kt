package cg

/**
 * Whether the registrations were fetched for a signed-in user.
 */
object RegistrationAuth {
    enum class AuthState {
        Authenticated,
        Unauthenticated
    }
}
