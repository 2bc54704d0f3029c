/*
 * Immutable value holding a session's id, title and zoned start time.
 */
package app.reminder2

import java.time.ZonedDateTime

data class Session(
    val id: String,
    val title: String,
    val timeStart: ZonedDateTime
)
