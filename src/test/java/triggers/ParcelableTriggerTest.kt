/*
 * Checks when a ParcelableTrigger fires in a TestTriggerContext. An arrival trigger needs an
 * active context of its own type. A dwell trigger must, in addition, pass the context's time and
 * strength limits.
 */
package triggers

import android.os.Parcel
import app.beacon.BeaconSighting
import app.beacon.TestTriggerContext
import app.beacon.TriggerType
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ParcelableTriggerTest {

    /**
     * Every context gets 100L and -70. The dwell cases show their effect: expire time 100 passes
     * and 99 fails, strength -60 passes and -80 fails.
     */
    private fun context(type: TriggerType, active: Boolean = true) = TestTriggerContext(type, active, 100L, -70)

    private fun sighting(strength: Int) = object : BeaconSighting {
        override fun getSignalStrength() = strength
        override fun compareTo(other: BeaconSighting) = strength.compareTo(other.signalStrength)
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }

    private fun trigger(type: TriggerType, strength: BeaconSighting?, expireTime: Long) =
        ParcelableTrigger("b1", type, strength, 0L, expireTime, "tag")

    @Test
    fun firesOnlyInAnActiveContextOfItsType() {
        // Expire time 0 and strength -90 would both fail the dwell checks, yet this arrival still
        // fires.
        val arrival = trigger(TriggerType.ARRIVAL, sighting(-90), 0L)

        assertTrue(arrival.isTriggeredIn(context(TriggerType.ARRIVAL)))
        assertFalse(arrival.isTriggeredIn(context(TriggerType.DEPARTURE)))
        assertFalse(arrival.isTriggeredIn(context(TriggerType.ARRIVAL, active = false)))
    }

    @Test
    fun dwellAlsoNeedsTimeLeftAndAnAcceptedStrength() {
        val dwell = context(TriggerType.DWELL)

        assertTrue(trigger(TriggerType.DWELL, sighting(-60), 100L).isTriggeredIn(dwell))
        assertFalse(trigger(TriggerType.DWELL, sighting(-60), 99L).isTriggeredIn(dwell))
        assertFalse(trigger(TriggerType.DWELL, sighting(-80), 100L).isTriggeredIn(dwell))
        // With no sighting there is no strength to check, so time left alone is enough.
        assertTrue(trigger(TriggerType.DWELL, null, 100L).isTriggeredIn(dwell))
    }
}
