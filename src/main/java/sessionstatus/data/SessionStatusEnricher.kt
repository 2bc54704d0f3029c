/*
 * Turns meeting ids into status event items. It parses the JSON status config into a map from
 * category code to status, asks the repository for each id's category code, and pairs each id with
 * its mapped status. The config is parsed once per getEventItems call, before the repository
 * stream is mapped.
 */
package sessionstatus.data

import androidx.annotation.WorkerThread
import app.product2.SessionStatusConfigSource
import app.sessions.EventItemsSource
import com.pritelor.core.model.MeetingId
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import agenda.EventItem
import io.reactivex.Observable
import status.SessionStatus

/**
 * Provides bundles for session status.
 *
 */
open class SessionStatusEnricher constructor(
    private val repository: SessionStatusRepository,
    private val config: SessionStatusConfigSource
) : EventItemsSource {
    companion object {
        /**
         * Converts session ids/status categories into bundles
         */
        @WorkerThread
        private fun toBundles(
            sessionStatusMap: Map<String, SessionStatus>, statuses:
            List<Pair<MeetingId, String>>
        ): List<EventItem> {
            return statuses.mapTo(ArrayList(statuses.size)) {
                // A category code missing from the map gives a null status, but the item is still
                // emitted.
                EventItem(it.first, "session_status", sessionStatusMap[it.second])
            }
        }
    }

    private val gson = Gson()

    @WorkerThread
    private fun parseSessionMap(s: String): Map<String, SessionStatus> {
        val type = object : TypeToken<Map<String, SessionStatus>>() {}.type
        return try {
            gson.fromJson(s, type)
        } catch (e: JsonSyntaxException) {
            // Malformed JSON gives an empty map, so every item then carries a null status.
            mapOf<String, SessionStatus>()
        }
    }

    @WorkerThread
    override fun getEventItems(ids: List<MeetingId>?): Observable<List<EventItem>> {
        // Null or empty ids complete without emitting, so subscribers see no list rather than an
        // empty one.
        if (ids.isNullOrEmpty()) {
            return Observable.empty()
        }

        val map = parseSessionMap(config.sessionStatusConfig)

        return repository.getStatuses(ids).map { statuses ->
            toBundles(map, statuses)
        }
    }
}
