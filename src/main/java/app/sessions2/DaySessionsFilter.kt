/*
 * Converts catalog sessions into ScheduleSession items, shifting their start and end times into
 * the configured time zone.
 */
package app.sessions2

import app.sessions.model.SessionItem
import catalog.Session
import com.pritelor.core.model.MeetingId
import schedule.config.ScheduleConfig
import sessions.ScheduleSession

/**
 * Makes the schedule's sessions from the catalog's, with their times in the schedule's time zone.
 */
open class DaySessionsFilter(
    protected val config: ScheduleConfig
) : SessionItemTransformer {

    override fun toSessionItem(session: Session): SessionItem {
        val zone = config.timeZone
        // withZoneSameInstant keeps the moment and changes only the zone: 17:00 UTC becomes 10:00
        // in a UTC-7 zone. The track is the first category's id, or null when there are no
        // categories.
        return ScheduleSession(
            id = MeetingId(SessionTypes.sessionEventType(), session.id),
            name = session.title,
            startTime = session.timeStart.withZoneSameInstant(zone),
            endTime = session.timeStop.withZoneSameInstant(zone),
            room = session.venue,
            imageUrl = session.pictureUrl,
            subtitle = session.subtitle,
            timeDisplay = session.timeDisplay,
            track = session.categories.firstOrNull()?.id
        )
    }
}
