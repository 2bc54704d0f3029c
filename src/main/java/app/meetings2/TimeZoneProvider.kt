/*
 * Supplies the ZoneId that MeetingsComponentImpl passes to MeetingTransformer.
 */
package app.meetings2

import java.time.ZoneId

interface TimeZoneProvider {
    fun getTimeZone(): ZoneId
}
