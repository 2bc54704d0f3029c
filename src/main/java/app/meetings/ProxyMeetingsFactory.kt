package app.meetings

import meeting.MeetingDataSource
import parsing.DataParser

open class ProxyMeetingsFactory : MeetingDataSource() {
    /**
     * Each call returns a new parser that also merges the user's personal times.
     */
    override fun createParser(): DataParser = ProxyMeetingsPTParser()
}
