package app.interestsdata

import com.pritelor.core.model.MeetingId

/**
 * Reads and sets the user's interests in sessions.
 */
interface LogoutSource {
    suspend fun get(ids: List<MeetingId>): List<Interest>

    /** Marks (interested) or unmarks the session; gives its new interest. */
    suspend fun set(id: MeetingId, interested: Boolean): Interest
}
