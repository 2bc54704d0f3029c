package app.sessions2

import app.meeting.data.MeetingDataSource

/**
 * The SessionLookup over one repository.
 */
class DefaultSessionLookup(override val repository: MeetingDataSource) : SessionLookup
