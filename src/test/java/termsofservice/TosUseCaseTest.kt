/*
 * Checks that TosUseCase asks for acceptance until accept is called, tracks exactly one event
 * carrying the terms url when it is, and asks again after revokeAcceptance. The metrics component
 * it is given records tracked events in a list and does nothing else.
 */
package termsofservice

import analytics.AnalyticsEvent
import analytics.AnalyticsTrackUseCase
import android.net.Uri
import metrics.Flusher
import metrics.MetricsComponent
import metrics.SessionTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TosUseCaseTest {

    /**
     * The fake tracker fills this in call order. The single() calls below also fail if accept
     * tracked more or fewer than one event.
     */
    private val tracked = mutableListOf<AnalyticsEvent>()

    private val metrics = object : MetricsComponent {
        override val analyticsTrackUseCase = object : AnalyticsTrackUseCase {
            override fun track(event: AnalyticsEvent) {
                tracked += event
            }
        }
        // Built from an empty lambda, so a flush does nothing in this test.
        override val flusher = Flusher {}
        override val sessionTracker = SessionTracker()
    }

    @Test
    fun acceptingIsStoredAndTrackedUntilRevoked() {
        val useCase = TosUseCase(metrics)
        val uri = Uri.parse("https://example.com/tos")
        assertTrue(useCase.isAcceptanceRequired())

        useCase.accept(uri)

        assertFalse(useCase.isAcceptanceRequired())
        assertEquals("tos_accepted.v1", tracked.single().name)
        assertEquals(mapOf("tosUrl" to uri), tracked.single().params)

        useCase.revokeAcceptance()
        assertTrue(useCase.isAcceptanceRequired())
    }
}
