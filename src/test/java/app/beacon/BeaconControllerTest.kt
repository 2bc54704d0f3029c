/*
 * Each test gets one DefaultBeaconController built from fakes. A device repository knows only
 * beacon "b1", and a push tag service records added and removed tags. A notifier collects its
 * posts in a list and runs its timing on a TestScheduler.
 */
package app.beacon

import app.events2.Nav
import app.util.ReplaceInfoUtil
import com.selbero.azimov.model.GlobalPrefs
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import push.tags.PushTagService
import triggers.ParcelableTrigger

/**
 * The beacon engine (DefaultBeaconController with the app's trigger tracker and notifier): a beacon's
 * action alerts once within its interval, and the trigger's source is kept as a push tag while the
 * device is inside.
 */
@RunWith(RobolectricTestRunner::class)
class BeaconControllerTest {

    private val tags = mutableSetOf<String>()
    private val sent = mutableListOf<Nav>()
    private val scheduler = TestScheduler()
    /**
     * Trigger times persist in the shared global preferences, so they are cleared to keep one
     * test's arrival from affecting another's alert.
     */
    private val tracker = BeaconTriggerTracker(GlobalPrefs.getInstance()).apply { clearLastTriggers() }

    private val geofences = object : PushTagService {
        // Only addTag and removeTag record anything; the other tag calls are ignored.
        override fun addTag(tag: String) { tags += tag }
        override fun removeTag(tag: String) { tags -= tag }
        override fun setProperty(key: String, value: String?) {}
        override fun setTagValues(key: String, tagValues: Set<String>?) {}
        override fun removeTags(tags: Set<String>) {}
        override fun setTags(tags: Set<String>) {}
        override fun deleteTag(tag: String?) {}
    }

    private val welcome = object : TestTriggerContext(TriggerType.ARRIVAL) {
        override fun getBeaconId() = "b1"
        override fun getActionId() = "welcome"
        override fun getText() = "Welcome to the Main Hall"
        // 60 000 ms, so both arrivals in the first test fall inside this one-minute interval.
        override fun getInterval() = 60_000L
    }

    private val controller = DefaultBeaconController(object : BeaconDataSource {
        override fun getLinkDao(): BeaconLinkDao = TODO()
        override fun getTriggerRepository(): TriggerRepository = TODO()
        override fun getDeviceRepository() = DeviceRepository { id ->
            if (id != "b1") null else object : Device {
                override fun getId() = "b1"
                override fun getActions(): Set<TriggerContext> = setOf(welcome)
                override fun getName() = "Main Hall entrance"
            }
        }
    }, tracker, BeaconNotifier(tracker, scheduler, object : ReplaceInfoUtil() {
        override fun postInfoNow(nav: Nav, clearTop: Boolean) { sent += nav }
    }), geofences, app.analytics.AnalyticsTracker())

    /**
     * Every trigger comes from beacon "b1" with source "main-hall", the value expected as a push
     * tag.
     */
    private fun trigger(type: TriggerType) = ParcelableTrigger("b1", type, null, 0L, 0L, "main-hall")

    @Test
    fun anArrivalAlertsTheBeaconsActionOnceWithinItsInterval() {
        controller.onBeaconEvent(trigger(TriggerType.ARRIVAL))
        controller.onBeaconEvent(trigger(TriggerType.ARRIVAL))
        // Lets work that the notifier scheduled on the test scheduler within ten seconds run
        // before the checks.
        scheduler.advanceTimeBy(10, TimeUnit.SECONDS)

        assertEquals(1, sent.size)
        assertEquals("/alert", sent[0].path)
        assertEquals("Welcome to the Main Hall", sent[0].alertMessage)
        assertEquals("b1", sent[0].beaconMajor)
        assertTrue(tracker.lastTriggerTimes.containsKey("b1"))
    }

    @Test
    fun theTriggersSourceIsAPushTagFromArrivalToDeparture() {
        controller.onBeaconEvent(trigger(TriggerType.ARRIVAL))
        assertEquals(setOf("main-hall"), tags)

        controller.onBeaconEvent(trigger(TriggerType.DEPARTURE))
        // Departure removes the tag that arrival added, leaving the set empty.
        assertEquals(emptySet<String>(), tags)
    }
}
