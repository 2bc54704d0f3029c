package status

/**
 * How one session status category shows in session listings, as the configured status map
 * gives it.
 */
data class SessionStatus(
    val label: String? = null,
    val icon: String? = null,
    val color: String? = null
)
