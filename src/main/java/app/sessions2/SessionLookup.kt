package app.sessions2

import app.meeting.data.MeetingDataSource

/**
 * Looks sessions up in the schedule's repository.
 */
interface SessionLookup {
    val repository: MeetingDataSource
}
