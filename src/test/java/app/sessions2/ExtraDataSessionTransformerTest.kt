/*
 * Checks ExtraDataSessionTransformer, which asks every EventItemsSource about the incoming
 * sessions' meetings and gives each ExtraDataSession the extra data found for its meeting, while
 * other session items pass through as they are. PublishSubjects drive the sources, so the test
 * decides when each one emits. Plain and WithExtra are data classes, so the final list is compared
 * by value.
 */
package app.sessions2

import agenda.EventItem
import app.sessions.EventItemsSource
import app.sessions.extra.ExtraDataSession
import app.sessions.model.SessionItem
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Test

class ExtraDataSessionTransformerTest {

    private data class Plain(override val meetingId: MeetingId) : SessionItem {
        override val name = "plain"
        override val sortKey = 0L
    }

    private data class WithExtra(
        override val meetingId: MeetingId,
        val extra: Map<String, Any?>? = null
    ) : SessionItem, ExtraDataSession {
        override val name = "extra"
        override val sortKey = 0L
        override fun withExtraData(extraData: Map<String, Any?>?) = copy(extra = extraData)
    }

    private val m1 = MeetingId(EventType("session"), "1")
    private val m2 = MeetingId(EventType("session"), "2")

    private class Source(val items: Observable<List<EventItem>>) : EventItemsSource {
        // Records the meeting list the transformer asked for, so the test can check which ids it
        // passed.
        var asked: List<MeetingId>? = null
        override fun getEventItems(events: List<MeetingId>?): Observable<List<EventItem>> {
            asked = events
            return items
        }
    }

    @Test
    fun addsTheLatestExtraDataOfEachMeetingToExtraDataSessionsOnly() {
        val first = PublishSubject.create<List<EventItem>>()
        val second = PublishSubject.create<List<EventItem>>()
        val sources = listOf(Source(first), Source(second))
        val sessions = listOf(WithExtra(m1), Plain(m2), WithExtra(m2))

        val result = Observable.just<List<SessionItem>>(sessions)
            .compose(ExtraDataSessionTransformer(sources))
            .test()

        // m1 gets a=1 from the first source and a=3 from the second, and the result holds a=3, as
        // given by the second source. m2 keeps b=2.
        first.onNext(listOf(EventItem(m1, "a", 1), EventItem(m2, "b", 2)))
        second.onNext(listOf(EventItem(m1, "a", 3)))

        // Every session's meeting id is passed in order, duplicates included: m2 appears twice
        // because two sessions share it, and Plain's id is passed too.
        assertEquals(listOf(m1, m2, m2), sources[0].asked)
        // Plain(m2) is unchanged, and the WithExtra for m2 gets b=2, so the data is matched by
        // meeting id rather than by position.
        assertEquals(
            listOf(WithExtra(m1, mapOf("a" to 3)), Plain(m2), WithExtra(m2, mapOf("b" to 2))),
            result.values().last()
        )
    }

    @Test
    fun leavesTheSessionsUnchangedUntilExtraDataArrives() {
        val sessions = listOf<SessionItem>(WithExtra(m1))
        val result = Observable.just(sessions)
            .compose(ExtraDataSessionTransformer(listOf(Source(Observable.just(emptyList())))))
            .test()

        // With the source emitting an empty list, exactly one value is emitted: the original list,
        // unchanged.
        assertEquals(listOf(sessions), result.values())
    }
}
