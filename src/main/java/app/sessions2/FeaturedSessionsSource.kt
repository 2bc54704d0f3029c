package app.sessions2

import app.meeting.data.MeetingDataSource
import catalog.FeaturedSession
import lt.r_2

internal class FeaturedSessionsSource(
    private val repository: MeetingDataSource
) : FeaturedSessionRepository {

    /**
     * Looks up featured sessions for the given phrase key from the meeting data source.
     */
    override fun getFeaturedSessions(featuredPhraseKey: String): r_2<List<FeaturedSession>> =
        repository.getFeaturedSessions(featuredPhraseKey)
            .M0()
}
