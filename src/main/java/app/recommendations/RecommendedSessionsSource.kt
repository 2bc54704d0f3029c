package app.recommendations

import agenda.EventItem
import app.schedule.RecommendationItem
import app.sessions.EventItemsSource
import app.sessions.EventSessionsSource
import app.sessions2.SessionLookup
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable

/**
 * Marks the sessions that the recommendations source recommends: extra data "recommended" = true.
 * Without a source (no recommendations in the product) it gives nothing.
 */
class RecommendedSessionsSource(
    private val source: EventSessionsSource?,
    private val lookup: SessionLookup
) : EventItemsSource {

    override fun getEventItems(events: List<MeetingId>?): Observable<List<EventItem>>? {
        if (source == null || events.isNullOrEmpty()) {
            return Observable.empty()
        }
        return source.getEventSessions(events)
            ?.map { sessions -> sessions.filterIsInstance<RecommendationItem>().map { EventItem(it.meetingId, KEY, true) } }
    }

    companion object {
        const val KEY = "recommended"
    }
}
