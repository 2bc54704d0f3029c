package domain

import java.util.concurrent.TimeUnit

/**
 * The clock of the recommendations syncs, and how long a sync stays fresh.
 */
open class SyncTimeProvider {

    open fun now(): Long = System.currentTimeMillis()

    /** True when a sync made at the given time (0 = never) is too old to show without a new one. */
    open fun isStale(lastSync: Long): Boolean = now() - lastSync > MAX_AGE

    companion object {
        private val MAX_AGE = TimeUnit.MINUTES.toMillis(15)
    }
}
