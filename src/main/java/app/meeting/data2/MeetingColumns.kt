/*
 * Meeting columns in the order that readMeeting reads by index.
 */
package app.meeting.data2

object MeetingColumns {
    val projection = arrayOf(
        "meeting.original_id",
        "meeting.name",
        "meeting.start_time",
        "meeting.end_time",
        "meeting.location"
    )
}
