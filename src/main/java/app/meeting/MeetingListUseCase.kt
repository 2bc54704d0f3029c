package app.meeting

import app.sessions2.SessionListSource
import io.reactivex.Observable
import meetings.data.MeetingRepository
import app.sessions.model.SessionItem

open class MeetingListUseCase(
    protected open val repository: MeetingRepository,
    protected open val transformer: MeetingTransformer
) : SessionListSource {
    /**
     * cast(List::class.java) loses the element type, so an unchecked cast back to
     * List<SessionItem> is needed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun observeSessions(): Observable<List<SessionItem>> {
        return repository.observeMeetings()
            .map { meetingList -> meetingList.map { transformer.mapMeeting(it) } }
            .cast(List::class.java) as Observable<List<SessionItem>>
    }
}
