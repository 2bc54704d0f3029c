/*
 * Two Robolectric tests cover the indoor map on a venue's details. The first launches the app with
 * its drawer open and taps through Venues, Halls and Main Hall. It then scrolls the first shown
 * ScrollView to the bottom and looks in the screen text for the venue title and the no-map title
 * of LanbeMexDefaultConfig. The second binds a TelroLinEmptyView on its own, feeds it three kinds
 * of error and checks which title the view for its current state shows. It then checks that the
 * action button emits StateOther. The host is closed in finally even when an assertion fails.
 */
package app.telrolin

import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import app.menu.DrawerMenuTest
import com.pritelor.lanbemex.view.widget.TelroLinEmptyView
import com.salesforce.dreamforce.R
import java.io.IOException
import lanbemex.LanbeMexDefaultConfig
import org.robolectric.RuntimeEnvironment
import com.selbero.azimov.PlayServicesShadows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The indoor map section (TelroLinVenueSection, registered by the indoor map module) on a venue's
 * details, reached from the drawer's venue list.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = [PlayServicesShadows.Availability::class, PlayServicesShadows.Installer::class, MapPinShadow::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.security", "com.google.android.gms.maps"])
class IndoorMapTest {

    @Test
    fun aVenuesDetailsShowItsIndoorMapSection() {
        val host = DrawerMenuTest.launchWithDrawerOpen()
        try {
            host.tap("Venues").settle()
            host.tap("Halls").settle()
            host.tap("Main Hall").settle()
            // the indoor map is the last section: scroll down to it
            val sections = scrollers(host.top().window.decorView).first { it.isShown }
            // Scrolling by the full height of the only child reaches the bottom, because
            // ScrollView clamps the offset to the largest scroll it allows.
            sections.scrollTo(0, sections.getChildAt(0).height)
            host.settle()

            val screen = host.screen()
            // The screen text doubles as the assertion message, so a failure prints what was on
            // screen.
            assertTrue(screen, screen.contains("#tv_venue_title \"Main Hall\""))
            // the stand-in engine holds no indoor map: the section says so
            assertTrue(screen, screen.contains("\"${LanbeMexDefaultConfig().noMapTitle}\""))
        } finally {
            DrawerMenuTest.close(host)
        }
    }

    /**
     * Collects every ScrollView in the tree depth first, each parent before its children.
     */
    private fun scrollers(view: View): List<ScrollView> =
        (if (view is ScrollView) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { scrollers(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Gathers the text of every TextView under a view in child order; views of any other kind add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aMapThatCannotLoadSaysWhyAndItsButtonAsksAgain() {
        val config = LanbeMexDefaultConfig()
        val view = TelroLinEmptyView(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)).apply { bind(config, false) }
        val retries = view.buttonObservable.test()

        // Each error picks a title: IllegalArgumentException gives the no-map title, IOException
        // the connection-failed title and IllegalStateException the generic one, and state then
        // selects the child view to inspect.
        view.setError(IllegalArgumentException("no map for the venue"))
        assertTrue(texts(view.getViewAt(view.state)).contains(config.noMapTitle))
        view.setError(IOException("timeout"))
        assertTrue(texts(view.getViewAt(view.state)).contains(config.connectionFailedTitle))
        view.setError(IllegalStateException())
        assertTrue(texts(view.getViewAt(view.state)).contains(config.genericEmptyTitle))

        // The click goes to the action button inside the view for the current state, which after
        // the last error is the generic one.
        view.getViewAt(view.state).findViewById<View>(R.id.emptyViewAction).performClick()
        retries.assertValue(TelroLinEmptyView.StateOther)
    }
}
