package meeting

/**
 * The remote source of the signed-in user's meetings.
 */
interface MeetingService {
    suspend fun fetchMeetings(): List<Meeting?>?
}
