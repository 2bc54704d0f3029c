package app.sessions2

import agenda.ScheduleEntry
import agenda.SessionGroup
import app.sessions.model.SessionItem
import schedule.ScheduleMeetingItem
import sessions.ScheduleSession
import sessions.TimedSessionGroup

/**
 * Lays a page's sessions and meetings out by start time: one group per start time, in time order,
 * each with its entries by name.
 */
class SessionFormatter {

    fun group(entries: List<ScheduleEntry>): Map<SessionGroup, List<ScheduleEntry>> =
        entries.sortedWith(compareBy<ScheduleEntry> { startOf(it) }.thenBy { (it as SessionItem).name.lowercase() })
            .groupByTo(LinkedHashMap<SessionGroup, MutableList<ScheduleEntry>>(), { TimedSessionGroup(startOf(it)) }, { it })

    private fun startOf(entry: ScheduleEntry) = (entry as? ScheduleMeetingItem)?.timeStart ?: (entry as ScheduleSession).startTime
}
