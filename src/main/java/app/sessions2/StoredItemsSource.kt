package app.sessions2

import agenda.EventItem
import app.meeting.data.MeetingDataSource
import app.sessions.EventItemsSource
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable

/**
 * Extra data of the sessions that the event database stores (data extensions), under the keys
 * the schedule asks for.
 */
class StoredItemsSource(
    private val keys: List<String>,
    private val repository: MeetingDataSource
) : EventItemsSource {

    override fun getEventItems(events: List<MeetingId>?): Observable<List<EventItem>>? {
        if (keys.isEmpty() || events.isNullOrEmpty()) {
            return Observable.empty()
        }
        return repository.findDetails(keys, events)
            .map { models -> models.map { EventItem(MeetingId(SessionTypes.sessionEventType(), it.id), it.key, it.value) } }
            .toObservable()
    }
}
