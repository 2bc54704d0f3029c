package app.meeting

import app.meetings2.TimeZoneProvider
import com.pritelor.core.model.MeetingId
import java.time.ZoneId
import java.time.ZonedDateTime
import meeting.Meeting
import org.junit.Assert.assertEquals
import org.junit.Test

class MeetingTransformerTest {

    @Test
    fun timesMoveIntoTheConfiguredZoneAndTheDayIsTakenThere() {
        val zone = ZoneId.of("+02:00")
        val transformer = MeetingTransformer(object : TimeZoneProvider {
            override fun getTimeZone(): ZoneId = zone
        })
        val start = ZonedDateTime.parse("2026-10-01T23:30:00Z")
        val meeting = Meeting("Sync", start, start.plusHours(1), "m-7", "Room 4")

        val item = transformer.mapMeeting(meeting)

        assertEquals(MeetingId(meetingType, "m-7"), item.id)
        assertEquals(ZonedDateTime.parse("2026-10-02T01:30:00+02:00"), item.timeStart)
        assertEquals(ZonedDateTime.parse("2026-10-02T02:30:00+02:00"), item.timeStop)
        assertEquals(ZonedDateTime.parse("2026-10-02T00:00:00+02:00"), item.day)
        assertEquals("Room 4", item.location)
    }
}
