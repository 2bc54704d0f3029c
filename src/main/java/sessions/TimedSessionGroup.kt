package sessions

import agenda.SessionGroup
import java.time.ZonedDateTime

/**
 * The sessions of a page that start at one time.
 */
data class TimedSessionGroup(val startTime: ZonedDateTime) : SessionGroup
