/*
 * Gives read access to meetings and their data extensions as Rx streams.
 */
package meetings.data

import com.pritelor.core.model.MeetingId
import io.reactivex.Observable
import meeting.DataExtension
import meeting.Meeting

interface MeetingRepository {
    fun getDataExtensions(ids: List<MeetingId>): Observable<List<DataExtension>>

    fun observeMeetings(): Observable<List<Meeting>>
}
