package app.sessions

import agenda.EventSession
import com.pritelor.core.model.MeetingId
import lt.r_2

/**
 * Both the meeting list and the returned r_2 may be null.
 */
interface EventSessionsSource {
    fun getEventSessions(events: List<MeetingId>?): r_2<List<EventSession>>?
}
