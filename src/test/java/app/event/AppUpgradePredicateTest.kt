/*
 * Checks AppUpgradePredicate, which passes an event only when its version, read as a whole number,
 * is strictly greater than the minimum given to the constructor.
 */
package app.event

import app.event.data.EventDto
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUpgradePredicateTest {

    private fun event(version: String?) = EventDto(id = "1", version = version)

    @Test
    fun passesOnlyAVersionAboveTheMinimum() {
        assertTrue(AppUpgradePredicate(5).test(event("6")))
        // A version equal to the minimum fails: 5 is not above 5.
        assertFalse(AppUpgradePredicate(5).test(event("5")))
        assertFalse(AppUpgradePredicate(5).test(event("4")))
    }

    @Test
    fun missingOrUnparsableVersionCountsAsZeroAndFails() {
        // Even with a minimum of -1, which any non-negative version exceeds, a null, empty or
        // non-integer version such as "1.2" fails.
        assertFalse(AppUpgradePredicate(-1).test(event(null)))
        assertFalse(AppUpgradePredicate(-1).test(event("")))
        assertFalse(AppUpgradePredicate(-1).test(event("1.2")))
    }
}
