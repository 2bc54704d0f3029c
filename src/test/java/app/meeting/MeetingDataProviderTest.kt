package app.meeting

import agenda.EventItem
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable
import meeting.DataExtension
import meeting.Meeting
import meetings.data.MeetingRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MeetingDataProviderTest {

    private class FakeRepository : MeetingRepository {
        var asked: List<MeetingId>? = null

        override fun getDataExtensions(ids: List<MeetingId>): Observable<List<DataExtension>> {
            asked = ids
            return Observable.just(ids.map { DataExtension(it.id, "room", "R${it.id}", null, null, null) })
        }

        override fun observeMeetings(): Observable<List<Meeting>> = Observable.empty()
    }

    @Test
    fun onlyMeetingIdsAreLookedUpAndTheirExtrasBecomeEventItems() {
        val repository = FakeRepository()
        val meeting = MeetingId(meetingType, "5")
        val session = MeetingId(EventType("session"), "6")

        val items = MeetingDataProvider(repository).getEventItems(listOf(session, meeting)).blockingFirst()

        assertEquals(listOf(meeting), repository.asked)
        assertEquals(listOf(EventItem(meeting, "room", "R5")), items)

        val unused = FakeRepository()
        MeetingDataProvider(unused).getEventItems(listOf(session)).test().assertNoValues().assertComplete()
        assertNull(unused.asked)
    }
}
