package sync

import java.time.Duration

/**
 * How long a synced database stays fresh, and the least time between two checks for a newer one.
 */
interface CacheConfig {
    fun cacheExpiry(): Duration

    fun databaseCheckMinDelayMillis(): Long
}
