package app.schedule.store

/**
 * A SessionDataStore with the keys it is given (none by default: no extra data is read).
 */
class DefaultSessionDataStore(private val keys: List<String> = emptyList()) : SessionDataStore {
    override fun source(): List<String> = keys
}
