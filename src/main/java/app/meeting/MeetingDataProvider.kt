/*
 * Turns meeting ids into EventItems by fetching their data extensions from MeetingRepository.
 */
package app.meeting

import app.sessions.EventItemsSource
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable
import meetings.data.MeetingRepository
import agenda.EventItem

open class MeetingDataProvider
constructor(
    private val meetingRepository: MeetingRepository
) : EventItemsSource {

    override fun getEventItems(ids: List<MeetingId>?): Observable<List<EventItem>> {
        // A null id list is treated as empty, and ids of any type other than meetingType are
        // dropped.
        val meetings = ids.orEmpty().filter { it.type == meetingType }
        // With no meeting ids the observable completes without emitting, rather than emitting an
        // empty list.
        if (meetings.isEmpty()) return Observable.empty()
        // Each data extension becomes one EventItem whose id is rebuilt with meetingType.
        return meetingRepository.getDataExtensions(meetings).map { dataExtensions ->
            dataExtensions.map { dataExtension ->
                EventItem(
                    meetingId = MeetingId(meetingType, dataExtension.id),
                    key = dataExtension.key,
                    value = dataExtension.value
                )
            }
        }
    }
}
