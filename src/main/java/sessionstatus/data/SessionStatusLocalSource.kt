package sessionstatus.data

import catalog.SessionStatus
import com.pritelor.core.model.MeetingId

/**
 * A local data source for session status information.
 *
 */
interface SessionStatusLocalSource {
    /**
     * Saves the given session statuses in the local source.
     */
    suspend fun saveStatuses(statuses: List<SessionStatus>)

    /**
     * Returns (meeting id, category code) pairs for the given ids.
     */
    suspend fun fetchStatuses(
        ids: List<MeetingId>
    ): List<Pair<MeetingId, String>>
}
