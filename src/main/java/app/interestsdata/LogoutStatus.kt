package app.interestsdata

/**
 * The user's interest in a session: interested (on the agenda), not, locked (on the agenda by a
 * registration, not to be taken off by hand) or not open to interest.
 */
enum class LogoutStatus {
    Interested,
    NotInterested,
    Locked,
    CannotBeInterested
}
