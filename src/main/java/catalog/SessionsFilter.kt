/*
 * Session filter criteria, each of whose three fields may be null.
 */
package catalog

import java.time.ZonedDateTime

data class SessionsFilter(
    val timeStart: ZonedDateTime?,
    val timeStop: ZonedDateTime?,
    val categoryIds: List<String>?
)
