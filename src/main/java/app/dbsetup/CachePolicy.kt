package app.dbsetup

import app.config.AppConfig
import sync.CacheConfig
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The default cache policy: databases stay fresh for seven days, and are checked no more often
 * than the configured delay.
 */
open class CachePolicy : CacheConfig {
    override fun cacheExpiry(): Duration = Duration.ofDays(7)

    override fun databaseCheckMinDelayMillis(): Long =
        TimeUnit.SECONDS.toMillis(AppConfig.databaseCheckMinDelaySeconds().toLong())
}
