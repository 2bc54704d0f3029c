/*
 * Feeds ShareActionMapper three meeting ids and checks the single list it emits: one model per id
 * in input order, with only the invite_session id Loaded and the venue and capitalised Session ids
 * Empty.
 */
package app.share2

import app.share2.ShareActionModel.ShareState
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import org.junit.Test

class ShareActionMapperTest {

    @Test
    fun onlySessionKindsCanBeSharedAndTheListKeepsItsOrder() {
        val session = MeetingId(EventType("invite_session"), "1")
        val venue = MeetingId(EventType("venue"), "2")
        // The type is capitalised here, and the expected result shows this id comes out Empty, not
        // Loaded.
        val upperCase = MeetingId(EventType("Session"), "3")

        ShareActionMapper().loadActions(listOf(session, venue, upperCase)).test().assertValue(
            listOf(
                ShareActionModel(session, ShareState.Loaded),
                ShareActionModel(venue, ShareState.Empty),
                ShareActionModel(upperCase, ShareState.Empty)
            )
        )
    }
}
