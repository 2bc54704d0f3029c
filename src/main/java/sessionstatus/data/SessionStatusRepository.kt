package sessionstatus.data

import androidx.annotation.MainThread
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable

/**
 * Access to session statuses. Session statuses give information about when a session is starting or has
 * finished and are intended for use in things such as session listings.
 * <p>
 * This is stored internally as a simple session id => category code map. You need to supply a map of bundles to
 * consumers in order to be able to identify what each status means (e.g. you need to supply a map of "ACTIVE" to
 * plan icon bundles so you can display the sessions that are currently active).
 */
interface SessionStatusRepository {
    /**
     * Gets the status category code for each of the given sessions.
     */
    fun getStatuses(meetingIds: List<MeetingId>): Observable<List<Pair<MeetingId, String>>>
    /**
     * Queues a background sync and returns without waiting. The default implementation skips the
     * remote fetch while data is still fresh.
     */
    @MainThread
    fun updateSessionStatuses()
}
