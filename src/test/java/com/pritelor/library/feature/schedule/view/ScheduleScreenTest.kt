package com.pritelor.library.feature.schedule.view

import app.menu.DrawerMenuTest
import com.selbero.azimov.PlayServicesShadows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The schedule (ScheduleFragment at /schedulev2) from its drawer row: the days of the bundled
 * sessions in the day selector, and the first day's sessions on its page.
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
        } finally {
            host.top()?.finish()
            host.settle(200, 3000)
        }
    }
}
