/*
 * Meeting_extra columns read by index in fetchMeetingExtras; original_id follows at index 6.
 */
package app.meeting.data2

object MeetingExtraColumns {
    val projection = arrayOf(
        "meeting_extra.serial",
        "meeting_extra.key",
        "meeting_extra.value",
        "meeting_extra.title",
        "meeting_extra.subtitle",
        "meeting_extra.picture_url"
    )
}
