/*
 * Adds Cursor helpers for query results: toSequence walks the remaining rows lazily, and
 * readDateTime turns a fixed-width UTC timestamp column into a ZonedDateTime, giving null instead
 * of throwing when the value is NULL or malformed.
 */
package app.database

import android.database.Cursor
import app.util.LogUtil
import java.time.DateTimeException
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * Each element is the same Cursor moved to the next row, so read its columns before pulling the
 * next element; the sequence stops when moveToNext returns false and can be iterated only once.
 */
fun Cursor.toSequence(): Sequence<Cursor> = generateSequence { if (moveToNext()) this else null }

/**
 * Safely read a [ZonedDateTime] from the [Cursor] at [columnIndex] in a database query result.
 * The value is expected as "yyyy-MM-dd HH:mm:ss" in UTC.
 */
fun Cursor.readDateTime(columnIndex: Int): ZonedDateTime? =
    getString(columnIndex)?.let { column ->
        try {
            // The exact length and the separator positions fix where each two- or four-digit field
            // sits; any mismatch throws IllegalArgumentException, which is caught below.
            require(column.length == 19) { "Required string length of 19, found ${column.length}" }
            require(column[4] == '-') { "Missing required '-' at index 4" }
            require(column[7] == '-') { "Missing required '-' at index 7" }
            require(column[10] == ' ') { "Missing required ' ' at index 10" }
            require(column[13] == ':') { "Missing required ':' at index 13" }
            require(column[16] == ':') { "Missing required ':' at index 16" }
            val year = Character.digit(column[0], 10) * 1000 + Character.digit(column[1], 10) * 100 +
                Character.digit(column[2], 10) * 10 + Character.digit(column[3], 10)
            // Fields are built digit by digit, so '1' and '2' at indexes 5 and 6 give month 1*10+2
            // = 12.
            val month = Character.digit(column[5], 10) * 10 + Character.digit(column[6], 10)
            val day = Character.digit(column[8], 10) * 10 + Character.digit(column[9], 10)
            val hour = Character.digit(column[11], 10) * 10 + Character.digit(column[12], 10)
            val minute = Character.digit(column[14], 10) * 10 + Character.digit(column[15], 10)
            val second = Character.digit(column[17], 10) * 10 + Character.digit(column[18], 10)
            ZonedDateTime.of(
                year,
                month,
                day,
                hour,
                minute,
                second,
                0,
                ZoneOffset.UTC,
            )
        } catch (ex: DateTimeException) {
            LogUtil.logDebug("DatabaseExt", "Error parsing database DateTime string: $column")
            null
        } catch (ex: IllegalArgumentException) {
            LogUtil.logDebug("DatabaseExt", "Error parsing database DateTime string: $column")
            null
        }
    }
