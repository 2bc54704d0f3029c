package app.sessions

import agenda.EventSession
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable

/**
 * The returned Observable may be null.
 */
interface EventSessionsSource {
    fun getEventSessions(events: List<MeetingId>): Observable<out List<EventSession>>?
}
