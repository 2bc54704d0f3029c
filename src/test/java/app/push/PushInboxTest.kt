/*
 * Drives the listeners that UAAutopilot registers on the Urban Airship SDK by calling them
 * directly, not through a delivered push. takeOff starts the app, takes off the SDK unless it is
 * already flying, and hands the shared UAirship to the autopilot, so each test finds the
 * notification listener, push listeners and action registry in place. push builds a PushMessage
 * from string extras. opened returns whether the app handled the opened notification, and received
 * hands the message to a push listener and then runs the main looper so that posted work finishes.
 */
package app.push

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.events2.Nav
import app.menu.DrawerMenuTest
import app.product.core.ProductModule
import logging.Logger
import com.pritelor.core.model.Product
import com.pritelor.push.urbanairship.UAAutopilot
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.Host
import com.selbero.azimov.Loader
import com.selbero.azimov.PlayServicesShadows
import com.squareup.otto.Subscribe
import com.urbanairship.UAirship
import com.urbanairship.actions.ActionArguments
import com.urbanairship.actions.ActionValue
import com.urbanairship.push.NotificationInfo
import com.urbanairship.push.PushMessage
import events.PushReceivedEvent
import metrics.MetricsComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Pushes as the Urban Airship SDK hands them to the listeners that the app's autopilot registers:
 * the message-center action opens the inbox, a deep link opens the app at its path, a push tells
 * the app that something arrived (a direct message push syncs the messages instead).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = [PlayServicesShadows.Availability::class, PlayServicesShadows.Installer::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.security"])
class PushInboxTest {

    private lateinit var app: Application
    private lateinit var airship: UAirship

    @Before
    fun takeOff() {
        Host.startApp()
        app = RuntimeEnvironment.getApplication()
        // the SDK takes off with the manifest's autopilot (made again for this test's application)
        val autopilot = UAAutopilot()
        autopilot.createAirshipConfigOptions(app)
        // The takeOff call is skipped when the SDK is already flying, but onAirshipReady still
        // runs for every test, so the autopilot sets its listeners and actions again each time.
        if (!UAirship.isFlying()) UAirship.takeOff(app)
        airship = UAirship.shared()
        autopilot.onAirshipReady(airship)
    }

    private fun push(vararg extras: Pair<String, String>) =
        PushMessage(Bundle().apply { extras.forEach { putString(it.first, it.second) } })

    private fun opened(message: PushMessage) =
        airship.pushManager.notificationListener.onNotificationOpened(NotificationInfo(message))

    private fun received(message: PushMessage) {
        // Only the most recently added push listener is called, and the asserts below expect it to
        // be the one that posts PushReceivedEvent.
        airship.pushManager.pushListeners.last().onPushReceived(message, true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aMessageCenterPushOpensTheInboxAndTracksItsScreenView() {
        Host.pastTheIntro()
        // The open counts as handled because the push's actions name open_mc_action.
        assertTrue(opened(push("alert" to "Keynote moved", "actions" to """{"open_mc_action": "auto"}""")))

        // the SDK runs the push's action, which the autopilot set
        airship.actionRegistry.getEntry("open_mc_action").defaultAction
            .perform(ActionArguments(ActionValue("auto"), Bundle()))
        // Idling the main looper lets the action start its activity before nextStartedActivity is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val launch = shadowOf(app).nextStartedActivity
        // The action launches Loader, not the inbox screen; the inbox is reached by starting that
        // intent in a Host.
        assertEquals(Loader::class.java.name, launch.component!!.className)
        val tracked = mutableListOf<String>()
        // The tree is planted before the launch so it sees what is logged under the Analytics tag
        // while the inbox opens.
        Logger.plant(object : Logger.Tree() {
            override fun log(priority: Int, tag: String?, message: String?, error: Throwable?) {
                if (tag == "Analytics" && message != null) tracked += message
            }
        })
        val host = Host().start(launch).settle()
        // DrawerMenuTest.close(host) runs even when an assert in inbox fails.
        try {
            inbox(host, tracked)
        } finally {
            DrawerMenuTest.close(host)
        }
    }

    /**
     * Expects the launch to end on DualPanelActivity showing the push inbox list with the error
     * title from the product's repository. It then flushes the metrics so that the screen_view
     * event reaches the planted tree before tracked is searched.
     */
    private fun inbox(host: Host, tracked: List<String>) {
        assertEquals(DualPanelActivity::class.java, host.top().javaClass)
        val screen = host.screen()
        // the stand-in's inbox cannot be fetched: the inbox shows its error title
        val strings = Product.getInstance().getAppComponent(ProductModule::class.java)!!.getRepository()
        assertTrue(screen, screen.contains("#rvPushInbox"))
        assertTrue(screen, screen.contains("\"${strings.richPushErrorTitle}\""))
        Product.getInstance().getAppComponent(MetricsComponent::class.java)!!.flusher.flush()
        assertTrue(tracked.toString(), tracked.any { it.contains("screen_view") && it.contains("direct message inbox") })
    }

    @Test
    fun aDeepLinkPushOpensTheAppAtItsPath() {
        // A deeplink extra alone makes the open handled, with no actions.
        assertTrue(opened(push("deeplink" to "dreamforce://app/events")))

        val launch = shadowOf(app).nextStartedActivity
        // The link is opened through an ACTION_VIEW intent, and Nav reads its path as /events.
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from outside an activity.
        assertEquals(Intent.ACTION_VIEW, launch.action)
        assertEquals("/events", Nav(launch.data).path)
        assertTrue(launch.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun anOpenedPushIsHandledOnlyWithAnActionThatTheAppRuns() {
        // Only the first push counts as handled, since its ^u action is one the app runs;
        // add_tags_action is not, and a bare alert has no action. None of the three leaves a
        // started activity behind.
        assertTrue(opened(push("actions" to """{"^u": "https://lakeside.example"}""")))
        assertFalse(opened(push("actions" to """{"add_tags_action": "vip"}""")))
        assertFalse(opened(push("alert" to "Hello")))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    class Received {
        var count = 0

        @Subscribe
        fun on(event: PushReceivedEvent) {
            count++
        }
    }

    @Test
    fun aReceivedPushIsPostedButADirectMessagePushOnlySyncsTheMessages() {
        // The subscriber is unregistered in finally, so a failed assert does not leave it on
        // bus.EventBus.
        val received = Received()
        bus.EventBus.register(received)
        try {
            // A push with a message_id is posted as a PushReceivedEvent, so the count goes from 0
            // to 1.
            received(push("alert" to "Room change", "message_id" to "m-1"))
            assertEquals(1, received.count)

            // A push whose deeplink points at the messages path is not posted, so the count stays
            // at 1.
            received(push("alert" to "New message", "deeplink" to "dreamforce://app/messages"))
            assertEquals(1, received.count)
        } finally {
            bus.EventBus.unregister(received)
        }
    }
}
