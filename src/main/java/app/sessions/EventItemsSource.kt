package app.sessions

import agenda.EventItem
import com.pritelor.core.model.MeetingId
import lt.r_2

/**
 * Both the meeting list and the returned r_2 may be null.
 */
interface EventItemsSource {
    fun getEventItems(events: List<MeetingId>?): r_2<List<EventItem>>?
}
