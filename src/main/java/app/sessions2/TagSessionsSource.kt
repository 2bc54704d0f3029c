package app.sessions2

import app.meeting.data.MeetingDataSource
import catalog.Session
import io.reactivex.Flowable

/**
 * The sessions of the snapshot source (the item source a feature sets), as schedule sessions.
 */
class TagSessionsSource(
    repository: MeetingDataSource,
    transformer: SessionItemTransformer
) : SessionsSource(repository, transformer) {

    override fun query(): Flowable<List<Session>> = repository.getCachedMeetings()
}
