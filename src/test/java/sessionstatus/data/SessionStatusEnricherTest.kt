/*
 * Tests SessionStatusEnricher. It asks a SessionStatusRepository for each meeting's status code,
 * then looks the code up in a JSON map of codes to status bundles from the config source and emits
 * one session_status EventItem per meeting. The fake repository records the ids it was asked for
 * and answers each one with "code" followed by the meeting id.
 */
package sessionstatus.data

import agenda.EventItem
import app.product2.SessionStatusConfigSource
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import status.SessionStatus

class SessionStatusEnricherTest {

    private val first = MeetingId(EventType("session"), "1")
    private val second = MeetingId(EventType("session"), "2")

    private class FakeRepository : SessionStatusRepository {
        var asked: List<MeetingId>? = null
        override fun getStatuses(meetingIds: List<MeetingId>): Observable<List<Pair<MeetingId, String>>> {
            asked = meetingIds
            // Meeting 1 gets code1 and meeting 2 gets code2, so only the first has a configured
            // bundle.
            return Observable.just(meetingIds.map { it to "code${it.id}" })
        }

        override fun updateSessionStatuses() {}
    }

    private fun enricher(repository: SessionStatusRepository, json: String) =
        SessionStatusEnricher(repository, object : SessionStatusConfigSource {
            override val sessionStatusConfig = json
        })

    @Test
    fun eachStatusCodeBecomesItsConfiguredBundle() {
        val repository = FakeRepository()
        val items = enricher(repository, """{"code1": {"label": "Live"}}""")
            .getEventItems(listOf(first, second)).blockingFirst()

        assertEquals(
            listOf(
                EventItem(first, "session_status", SessionStatus(label = "Live")),
                EventItem(second, "session_status", null)
            ),
            items
        )
    }

    @Test
    fun malformedMapGivesNullStatusesAndNoIdsAskNothing() {
        val repository = FakeRepository()
        // A configuration that cannot be parsed still gives one item per meeting, with a null
        // status, rather than failing.
        val items = enricher(repository, "{not json").getEventItems(listOf(first)).blockingFirst()
        assertEquals(listOf(EventItem(first, "session_status", null)), items)

        val unused = FakeRepository()
        // With no ids the stream completes without emitting a value, and the repository is never
        // called.
        enricher(unused, "{}").getEventItems(emptyList()).test().assertNoValues().assertComplete()
        assertNull(unused.asked)
    }
}
