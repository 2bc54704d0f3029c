package catalog

/**
 * The status of a session, kept under the session's original serial (uid).
 */
data class SessionStatus(
    val uid: String,
    val status: String
)
