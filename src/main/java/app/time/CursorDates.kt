package app.time

import android.database.Cursor
import app.util.SqliteDb
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * Reads the date columns of the databases (UTC or ISO 8601 text) as zoned date-times.
 */
object CursorDates {

    /**
     * Null when the column is null or its text is no date; the result is in UTC.
     */
    @JvmStatic
    fun readZonedDateTime(cursor: Cursor, column: Int): ZonedDateTime? {
        val date = SqliteDb.getDate(cursor, column) ?: return null
        return ZonedDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC)
    }
}
