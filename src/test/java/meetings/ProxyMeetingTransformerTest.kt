/*
 * Tests that ProxyMeetingTransformer turns a proxy meeting into the app's meeting. A small
 * ProxyConfig subclass supplies the status mapping and three fixed section titles. A builder makes
 * the same meeting each time and varies only its status and start. The description is expected to
 * join the meeting's text with Status, Organizer and Participants sections, each separated by a
 * blank line.
 */
package meetings

import com.pritelor.proxy.meeting.ProxyMeetingResponse.Data.Meeting as ProxyMeeting
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import proxy.config.ProxyConfig

/**
 * How a meeting of the proxy becomes the app's meeting: its description tells the status (through the
 * event's status mapping), the organizer and the participants; a meeting whose time can't be read is
 * dropped.
 */
@RunWith(RobolectricTestRunner::class)
class ProxyMeetingTransformerTest {

    /**
     * The mapping may be null, which tests that having no mapping drops the Status section. The
     * titles are fixed so that the expected description can be written out in full.
     */
    private class Config(private val mapping: JSONObject?) : ProxyConfig() {
        override fun getMeetingStatusMapping() = mapping
        override fun getMeetingStatusTitle() = "Status"
        override fun getMeetingOrganizerTitle() = "Organizer"
        override fun getMeetingParticipantsTitle() = "Participants"
    }

    /**
     * The second participant has a blank title. The expected description shows that the blank
     * title is dropped together with its comma.
     */
    private fun meeting(status: String?, start: String = "2030-09-17T11:00:00Z") = ProxyMeeting(
        "m-1", "Sync roadmap chat", start, "2030-09-17T11:30:00Z", status,
        ProxyMeeting.Location("Room A"), "Offline sync plans", "Bring the numbers.",
        ProxyMeeting.Person("Elena Fischer", "Backend Developer", "Lakeside"),
        listOf(ProxyMeeting.Person("Farid Haddad", "Android Developer"), ProxyMeeting.Person("dana@lakeside.example", " "))
    )

    @Test
    fun theDescriptionTellsTheMappedStatusTheOrganizerAndTheParticipants() {
        // The word "Accepted" finds the key "accepted", so the status lookup is expected to ignore
        // case before the mapped word "Confirmed" is written.
        val transformed = ProxyMeetingTransformer(Config(JSONObject("{\"accepted\": \"Confirmed\"}"))).transform(meeting("Accepted"))!!

        assertEquals("Bring the numbers.\n\nStatus\nConfirmed\n\nOrganizer\nElena Fischer, Backend Developer - Lakeside\n\n" +
            "Participants\nFarid Haddad, Android Developer\ndana@lakeside.example", transformed.description)
        assertEquals("m-1", transformed.originalId)
        assertEquals("Room A", transformed.location)
        // The parsed start time keeps the hour that is written in the start string.
        assertEquals(11, transformed.startTime.hour)
    }

    @Test
    fun anUnmappedStatusKeepsItsWordAndNoMappingLeavesTheStatusOut() {
        // An empty mapping still shows the Status section with the raw word, but a null mapping
        // leaves the section out entirely.
        val unmapped = ProxyMeetingTransformer(Config(JSONObject())).transform(meeting("pending"))!!
        val noMapping = ProxyMeetingTransformer(Config(null)).transform(meeting("pending"))!!

        assertEquals(true, unmapped.description!!.contains("Status\npending"))
        assertEquals(false, noMapping.description!!.contains("Status"))
    }

    @Test
    fun aMeetingWhoseTimeCannotBeReadIsDropped() {
        // A start that cannot be parsed makes transform return null instead of throwing.
        assertNull(ProxyMeetingTransformer(Config(JSONObject())).transform(meeting("accepted", start = "next tuesday")))
    }
}
