package app.menu

import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.selbero.azimov.Host
import com.selbero.azimov.PlayServicesShadows
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The drawer (NavMenuView with NavMenuItemPresenter) over the bundled menu rows: a row opens its
 * screen; a pinned section's rows sit in the pinned list, without a section row.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = [PlayServicesShadows.Availability::class, PlayServicesShadows.Installer::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.security"])
class DrawerMenuTest {

    companion object {
        /** Starts the app from the launcher (terms accepted, intro seen) and opens the drawer. */
        @JvmStatic
        fun launchWithDrawerOpen(): Host {
            Host.startApp()
            Host.pastTheIntro()
            val host = Host.launch()
            drawer(host.top().window.decorView)!!.openDrawer(GravityCompat.START)
            return host.settle()
        }

        /** Takes the main screen off the app's bus, where it would stay for the next test (a device ends the process). */
        @JvmStatic
        fun close(host: Host) {
            host.top()?.let(bus.EventBus::unregister)
        }

        private fun drawer(view: View): DrawerLayout? = view as? DrawerLayout
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { drawer(group.getChildAt(it)) } }
    }

    private lateinit var host: Host

    @After
    fun finish() = close(host)

    @Test
    fun aDrawerRowOpensItsScreenWithTheBundledRows() {
        host = launchWithDrawerOpen()

        host.tap("Sessions").settle()

        val screen = host.screen()
        assertTrue(screen, screen.contains("\"Opening Keynote\""))
    }

    @Test
    fun aPinnedSectionsRowsShowInThePinnedListWithoutASectionRow() {
        host = launchWithDrawerOpen()
        val screen = host.screen()

        val pinned = screen.substring(screen.indexOf("#rv_pinned_menu_items"))
        assertTrue(screen, pinned.contains("\"Settings\""))
        assertTrue(screen, pinned.contains("\"My Profile\""))
        assertFalse(screen, pinned.contains("\"Sessions\""))
        assertFalse(screen, screen.contains("\"MORE\""))
        assertTrue(screen, screen.substring(0, screen.indexOf("#rv_pinned_menu_items")).contains("\"CONFERENCE\""))
    }
}
