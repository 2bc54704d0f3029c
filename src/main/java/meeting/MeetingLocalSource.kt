package meeting

import com.pritelor.core.model.MeetingId

/**
 * The meetings kept in the user database, with their extra data.
 */
interface MeetingLocalSource {
    suspend fun fetchMeetings(): List<Meeting>

    suspend fun fetchMeetingExtras(meetingIds: List<MeetingId>): List<DataExtension>

    suspend fun replaceMeetings(meetings: List<Meeting>)
}
