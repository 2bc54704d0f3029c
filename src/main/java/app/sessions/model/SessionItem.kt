package app.sessions.model

import com.pritelor.core.model.MeetingId

/**
 * A session in the session lists: its meeting id, its name, and the key it sorts by.
 */
interface SessionItem {
    val meetingId: MeetingId
    val name: String
    val sortKey: Long
}
