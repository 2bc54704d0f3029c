package app.registration

/**
 * The user's registration state for a session, as the registration table's status names it.
 */
enum class RegistrationStatus {
    Registered,
    WaitListed,
    Invited,
    Mandatory,
    NotRegistered,
    CannotRegister
}
