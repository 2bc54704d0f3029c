/*
 * Builds the meetings feature's objects around one shared MeetingRepository. reset must run before
 * createSessionListSource or createEventItemsSource, because both read the lateinit repository and
 * would throw if it were unset. Each reset replaces the repository with a new one that has its own
 * IO coroutine scope.
 */
package app.meetings2

import app.data2.DatabaseManager
import app.meeting.MeetingDataProvider
import app.meeting.MeetingListUseCase
import app.meeting.MeetingTransformer
import app.meeting.data2.LocalMeetingSource
import app.sessions.EventItemsSource
import app.sessions2.SessionListSource
import app.text.MeetingsTopRightTextProvider
import app.text.TextProvider
import app.actions.ActionProvider
import app.actions.ActionProviderImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import meetings.data.DefaultMeetingRepository
import meetings.data.MeetingRepository
import meeting.MeetingLocalSource
import meeting.MeetingService

open class MeetingsComponentImpl(
    private val meetingServiceProvider: () -> MeetingService,
) :
    MeetingsComponent {

    open lateinit var meetingRepository: MeetingRepository

    override fun reset() {
        // SupervisorJob keeps the failure of one child coroutine from cancelling the repository's
        // other work in this scope.
        meetingRepository = DefaultMeetingRepository(
            meetingServiceProvider,
            createMeetingsProvider(),
            CoroutineScope(Dispatchers.IO.plus(SupervisorJob()))
        )
    }

    override fun createSessionListSource(): SessionListSource {
        // Each call builds a new use case and transformer, but all of them share the current
        // repository.
        return MeetingListUseCase(meetingRepository, MeetingTransformer(createTimeZoneProvider()))
    }

    override fun createTextProvider(): TextProvider {
        return MeetingsTopRightTextProvider()
    }

    protected open fun createTimeZoneProvider(): TimeZoneProvider {
        return HybridTimeZoneProvider()
    }

    open fun createMeetingsProvider(): MeetingLocalSource {
        // The database is reached through a lambda instead of being opened here.
        return LocalMeetingSource { DatabaseManager.getInstance().writableDatabase }
    }

    override fun createActionProvider(): ActionProvider {
        return ActionProviderImpl()
    }

    override fun createEventItemsSource(): EventItemsSource {
        return MeetingDataProvider(meetingRepository)
    }
}
