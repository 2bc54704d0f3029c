/*
 * Serves featured sessions by looking up the meeting group whose serial is the given key and
 * exposing that lookup as an Observable.
 */
package app.sessions2

import app.meeting.data.MeetingDataSource
import catalog.FeaturedSession
import io.reactivex.Observable

class FeaturedSessionsSource(
    private val repository: MeetingDataSource
) : FeaturedSessionRepository {

    override fun getFeaturedSessions(featuredPhraseKey: String): Observable<List<FeaturedSession>> =
        repository.getGroupBySerial(featuredPhraseKey)
            .toObservable()
}
