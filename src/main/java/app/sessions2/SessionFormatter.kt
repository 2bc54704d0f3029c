package app.sessions2

import agenda.ScheduleEntry
import agenda.SessionGroup
import sessions.ScheduleSession
import sessions.TimedSessionGroup

/**
 * Lays a page's sessions out by start time: one group per start time, in time order, each with
 * its sessions by name.
 */
class SessionFormatter {

    fun group(sessions: List<ScheduleSession>): Map<SessionGroup, List<ScheduleEntry>> =
        sessions.sortedWith(compareBy<ScheduleSession> { it.startTime }.thenBy { it.name.lowercase() })
            .groupByTo(LinkedHashMap<SessionGroup, MutableList<ScheduleEntry>>(), { TimedSessionGroup(it.startTime) }, { it })
}
