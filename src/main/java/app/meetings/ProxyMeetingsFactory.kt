package app.meetings

import meeting.MeetingDataSource
import sync.SyncParser as DataParser

open class ProxyMeetingsFactory : MeetingDataSource() {
    /**
     * Each call returns a new parser that also merges the user's personal times.
     */
    override fun createParser(): DataParser = ProxyMeetingsPTParser()
}
