package app.sessions2

import app.meeting.data.MeetingDataSource
import catalog.Category
import io.reactivex.Observable

/**
 * The tracks (event categories shown in filters) that the schedule's filter offers.
 */
class FilterSessionsSource(
    private val repository: MeetingDataSource
) {
    fun observeTracks(): Observable<List<Category>> = repository.getVenueGroups().toObservable()
}
