/*
 * Holds the cached values by key in a ConcurrentHashMap.
 */
package app.sessions2

import java.util.concurrent.ConcurrentHashMap

/**
 * A FilterCache in memory.
 */
class DefaultFilterCache : FilterCache {
    private val values = ConcurrentHashMap<String, Any>()

    override fun get(key: String): Any? = values[key]

    override fun set(key: String, value: Any?) {
        // ConcurrentHashMap accepts no null values, so setting null removes the key instead.
        if (value == null) values.remove(key) else values[key] = value
    }
}
