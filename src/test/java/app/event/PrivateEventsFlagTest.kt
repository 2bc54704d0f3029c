/*
 * Checks that PrivateEventsFlag.publish posts one flag on the shared EventBus per call, true when
 * any event in the list has no private code, and that a flag published from another thread reaches
 * subscribers on the main looper. The subscriber records each value and the looper it ran on, and
 * tearDown unregisters it so later tests on the shared bus do not reach it.
 */
package app.event

import android.os.Looper
import app.event.data.EventDto
import bus.EventBus
import com.squareup.otto.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivateEventsFlagTest {

    private val flags = mutableListOf<Boolean>()
    private var deliveredOn: Looper? = null

    private val subscriber = object {
        @Subscribe
        fun onFlag(flag: PrivateEventsFlag) {
            flags += flag.hasPrivateEvents
            deliveredOn = Looper.myLooper()
        }
    }

    @After
    fun tearDown() {
        EventBus.unregister(subscriber)
    }

    @Test
    fun postsWhetherAnyEventOfTheListIsPublic() {
        EventBus.register(subscriber)
        val private = EventDto(id = "1", privateCode = "code")
        val public = EventDto(id = "2")

        // The mixed list holds a public event, so it gives true; the private-only list gives
        // false.
        PrivateEventsFlag.publish(listOf(private, public))
        PrivateEventsFlag.publish(listOf(private))
        // An empty list has no public event, so it also posts false.
        PrivateEventsFlag.publish(emptyList())

        assertEquals(listOf(true, false, false), flags)
    }

    @Test
    fun aFlagPublishedOffTheMainThreadIsDeliveredOnIt() {
        EventBus.register(subscriber)
        val worker = Thread { PrivateEventsFlag.publish(listOf(EventDto(id = "2"))) }
        worker.start()
        worker.join()

        // Delivery is queued on the main looper and runs only when the test idles it here.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(true), flags)
        // The subscriber ran on the main looper, not on the worker that published.
        assertSame(Looper.getMainLooper(), deliveredOn)
    }
}
