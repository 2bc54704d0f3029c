package app.sessions2

/**
 * A SessionStateStore over one map shared by the app.
 */
class DefaultSessionStateStore : SessionStateStore {
    override fun get(key: String): Any? = values[key]

    override fun set(key: String, value: Any?) {
        values[key] = value
    }

    private companion object {
        val values: MutableMap<String, Any?> = java.util.Collections.synchronizedMap(HashMap())
    }
}
