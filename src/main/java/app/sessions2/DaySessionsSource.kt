package app.sessions2

import app.meeting.data.MeetingDataSource
import catalog.Session
import io.reactivex.Flowable

/**
 * The private and invite sessions of the event, as schedule sessions.
 */
class DaySessionsSource(
    repository: MeetingDataSource,
    transformer: SessionItemTransformer
) : SessionsSource(repository, transformer) {

    override fun query(): Flowable<List<Session>> = repository.getMeetings()
}
