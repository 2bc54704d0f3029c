package app.sessions2

import agenda.Item
import schedule.config.ScheduleConfig
import sessions.ScheduleSession

/**
 * The sessions of the agenda page, in time order; sessions that are over are left out unless the
 * settings show the agenda's gaps (the whole event).
 */
class SessionListProvider(
    private val config: ScheduleConfig
) {

    fun sessions(items: List<Item>, now: java.time.ZonedDateTime = java.time.ZonedDateTime.now(config.timeZone)): List<ScheduleSession> =
        items.filterIsInstance<ScheduleSession>()
            .filter { config.isAgendaGapsVisible || it.endTime.isAfter(now.toLocalDate().atStartOfDay(now.zone)) }
            .sortedBy { it.startTime }
}
