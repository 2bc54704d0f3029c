package com.pritelor.library.feature.schedule.view

import android.view.View
import androidx.appcompat.widget.Toolbar
import app.menu.DrawerMenuTest
import com.salesforce.dreamforce.R
import com.selbero.azimov.PlayServicesShadows
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The schedule (ScheduleFragment at /schedulev2) from its drawer row: the days of the bundled
 * sessions in the day selector, the first day's sessions on its page, and its filter screen.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = [PlayServicesShadows.Availability::class, PlayServicesShadows.Installer::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.security"])
class ScheduleScreenTest {

    @Test
    fun theDrawerRowOpensTheScheduleWithItsDaysAndTheBundledSessions() {
        RuntimeEnvironment.getApplication()
        val host = DrawerMenuTest.launchWithDrawerOpen()
        try {
            host.tap("Schedule").settle()

            val screen = host.screen()
            // the sessions run on two days (2030-09-17 and 18)
            assertTrue(screen, screen.contains("\"Tue 17\""))
            assertTrue(screen, screen.contains("\"Wed 18\""))
            assertTrue(screen, screen.contains("\"Opening Keynote\""))
            // each row names its session's venue
            assertTrue(screen, screen.contains("#tv_session_venue \"Main Hall\""))
        } finally {
            host.top()?.finish()
            host.settle(200, 3000)
        }
    }

    @Test
    fun theFilterActionOpensTheTracksAndTheAppliedTrackKeepsItsSessions() {
        RuntimeEnvironment.getApplication()
        val host = DrawerMenuTest.launchWithDrawerOpen()
        try {
            host.tap("Schedule").settle()
            val menu = host.top().findViewById<Toolbar>(R.id.action_bar).menu
            menu.performIdentifierAction(menu.getItem(0).itemId, 0)
            host.settle()
            assertTrue(host.screen(), host.screen().contains("#childText \"Workshops\""))

            // the filter's widgets and its apply button hand on a tap a moment later, off the main thread
            host.tap("Workshops")
            Thread.sleep(200)
            host.settle()
            host.top().findViewById<View>(R.id.btn_apply).performClick()
            Thread.sleep(200)
            host.settle()

            val screen = host.screen()
            assertTrue(screen, screen.contains("\"Hands-on: Data Pipelines\""))
            assertFalse(screen, screen.contains("\"Opening Keynote\""))
        } finally {
            host.top()?.finish()
            host.settle(200, 3000)
        }
    }
}
