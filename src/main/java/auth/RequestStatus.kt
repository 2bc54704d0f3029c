package auth

/**
 * Where a screen stands with the attendee's login: not asked, asked for, in progress, done or refused.
 */
enum class RequestStatus {
    NONE,
    REQUESTED,
    AUTHENTICATING,
    AUTHENTICATED,
    NOT_AUTHENTICATED
}
