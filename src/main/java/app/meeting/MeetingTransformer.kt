/*
 * Converts a Meeting into a ScheduleMeetingItem. Start and end times are shifted to the zone that
 * the TimeZoneProvider supplies to BaseSessionTransformer.
 */
package app.meeting

import app.meetings2.TimeZoneProvider
import app.sessions2.BaseSessionTransformer
import com.pritelor.core.model.MeetingId
import java.time.temporal.ChronoUnit
import meeting.Meeting
import schedule.ScheduleMeetingItem

open class MeetingTransformer
constructor(
    config: TimeZoneProvider
) : BaseSessionTransformer(
    zoneId = config.getTimeZone()
) {

    open fun mapMeeting(meeting: Meeting): ScheduleMeetingItem {
        val timeStart = meeting.startTime.toOffsetDateTime().atZoneSameInstant(zoneId)
        // The day is the local start truncated to midnight in that zone, so a 23:30 start gives
        // 00:00 of the same local date.
        val day = timeStart.truncatedTo(ChronoUnit.DAYS)
        return ScheduleMeetingItem(
            id = MeetingId(meetingType, meeting.originalId),
            name = meeting.name,
            timeStart = timeStart,
            timeStop = meeting.endTime.toOffsetDateTime().atZoneSameInstant(zoneId),
            day = day,
            location = meeting.location
        )
    }
}
