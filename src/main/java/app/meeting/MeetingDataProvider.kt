package app.meeting

import app.sessions.EventItemsSource
import com.pritelor.core.model.MeetingId
import lt.Observable
import meetings.data.MeetingRepository
import schedule.MeetingExtra

open class MeetingDataProvider
constructor(
    private val meetingRepository: MeetingRepository
) : EventItemsSource {

    override fun getEventItems(ids: List<MeetingId>): Observable<List<MeetingExtra>> {
        // Only meeting-typed ids are sent to the repository. Other ids are dropped.
        val meetings = ids.filter { it.type == meetingType }
        // When no id is a meeting, the repository is not queried.
        if (meetings.isEmpty()) return Observable.empty()
        return meetingRepository.getDataExtensions(meetings).map { dataExtensions ->
            dataExtensions.map { dataExtension ->
                MeetingExtra(
                    id = MeetingId(meetingType, dataExtension.id),
                    key = dataExtension.key,
                    displayValue = dataExtension.value
                )
            }
        }
    }
}
