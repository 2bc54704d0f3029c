package app.sessions

import agenda.EventItem
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable

/**
 * Both the meeting list and the returned Observable may be null.
 */
interface EventItemsSource {
    fun getEventItems(events: List<MeetingId>?): Observable<List<EventItem>>?
}
