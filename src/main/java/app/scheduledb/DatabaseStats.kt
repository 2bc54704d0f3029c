package app.scheduledb

import database.source.DataSource

/**
 * The session of a schedule database: its content version and row count.
 */
data class DatabaseStats(
    val version: Long = 0,
    val rowCount: Long = 0,
) : DataSource.Session
