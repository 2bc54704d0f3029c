/*
 * Checks FilteredSessionsLoader, which takes the sessions a MeetingDataSource finds for a filter,
 * turns each into a SessionItem through a SessionItemTransformer, and orders the items. found
 * builds the data source as a java.lang.reflect.Proxy that answers find with a stream of the fixed
 * list and throws for every other method, so any other call fails the test.
 */
package app.sessions2

import app.meeting.data.MeetingDataSource
import app.sessions.model.SessionItem
import catalog.Session
import catalog.SessionsFilter
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import io.reactivex.Flowable
import java.lang.reflect.Proxy
import java.time.ZoneOffset
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class FilteredSessionsLoaderTest {

    private val start = ZonedDateTime.of(2024, 7, 1, 9, 0, 0, 0, ZoneOffset.UTC)

    private fun session(id: String, title: String) = Session(id, title, start, start)

    /** A data source that finds the given sessions for any filter. */
    private fun found(sessions: List<Session?>): MeetingDataSource =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MeetingDataSource::class.java)) { _, method, _ ->
            if (method.name == "find") Flowable.just(sessions) else throw UnsupportedOperationException(method.name)
        } as MeetingDataSource

    /**
     * meetingId is declared in the class body, so the data class's equality compares only name and
     * sortKey.
     */
    private data class Item(override val name: String, override val sortKey: Long) : SessionItem {
        override val meetingId = MeetingId(EventType("session"), name)
    }

    /** The sort key is the session id, so the tests can order the items by it. */
    private object ById : SessionItemTransformer {
        override fun toSessionItem(session: Session): SessionItem = Item(session.title, session.id.toLong())
    }

    @Test
    fun sortsByKeyThenByNameIgnoringCaseAndSkipsUnreadableSessions() {
        // The null entry is skipped, and the three sessions with id 2 share one sort key, so their
        // names decide their order.
        val found = found(listOf(session("2", "b"), null, session("1", "z"), session("2", "A"), session("2", "c")))

        val items = FilteredSessionsLoader(found, ById)
            .getFilteredSessions(SessionsFilter(null, null, null))
            .blockingFirst()

        // Key 1 puts z first, and the items with key 2 follow by name: A, b, c.
        assertEquals(listOf(Item("z", 1), Item("A", 2), Item("b", 2), Item("c", 2)), items)
    }
}
