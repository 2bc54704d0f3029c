package app.product2

/**
 * The session status map: JSON that maps each status category code to how it shows.
 */
interface SessionStatusConfigSource {
    val sessionStatusConfig: String
}
