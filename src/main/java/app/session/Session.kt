/*
 * Immutable record of a session's id, title, and zoned start and stop times.
 */
package app.session

import java.time.ZonedDateTime

data class Session(
        val id: String,
        val title: String,
        val timeStart: ZonedDateTime,
        val timeStop: ZonedDateTime
)
