/*
 * Meeting data source whose sync parser is a new ProxyMeetingsPTParser.
 */
package app.meetings

import meeting.MeetingDataSource
import sync.SyncParser

open class ProxyMeetingsFactory : MeetingDataSource() {
    override fun createParser(): SyncParser = ProxyMeetingsPTParser()
}
