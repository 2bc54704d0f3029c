package app.favorites

import android.view.View
import app.data2.LiveBaseModel
import app.menu.DrawerMenuTest
import com.salesforce.dreamforce.R
import com.selbero.azimov.Host
import com.selbero.azimov.PlayServicesShadows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Favorites set with the star of a row of the drawer's session list: stored, listed under My
 * Favorites, and taken away with the same star.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = [PlayServicesShadows.Availability::class, PlayServicesShadows.Installer::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.security"])
class FavoritesTest {

    private var host: Host? = null

    private fun open(row: String): Host {
        host?.top()?.finish()
        host?.settle(200, 3000)
        RuntimeEnvironment.getApplication()
        return DrawerMenuTest.launchWithDrawerOpen().also { host = it }.apply { tap(row).settle() }
    }

    @After
    fun close() {
        host?.top()?.finish()
        host?.settle(200, 3000)
    }

    private fun favoriteLevel(serial: Int): Int =
        LiveBaseModel.getDatabase3().rawQuery("SELECT active FROM EventFavorites WHERE serial = ?", arrayOf(serial.toString())).use {
            if (it.moveToFirst()) it.getInt(0) else -1
        }

    /** The star of the first session row (the keynote's). */
    private fun firstStar(host: Host): View = host.top().window.decorView.findViewById(R.id.favoriteIcon)

    @Test
    fun aStarredSessionIsStoredAndListedUnderMyFavorites() {
        val sessions = open("Sessions")
        if (favoriteLevel(1) == 1) {
            // left over from an earlier test of this run
            firstStar(sessions).performClick()
            sessions.settle()
        }
        firstStar(sessions).performClick()
        sessions.settle()
        assertEquals(1, favoriteLevel(1))

        val favorites = open("My Favorites")

        val screen = favorites.screen()
        assertTrue(screen, screen.contains("\"Opening Keynote\""))
        assertTrue(screen, !screen.contains("\"Building Offline-First Apps\""))
    }

    @Test
    fun theStarTappedAgainTakesTheFavoriteAway() {
        val sessions = open("Sessions")
        val before = maxOf(favoriteLevel(1), 0)
        firstStar(sessions).performClick()
        sessions.settle()
        assertEquals(1 - before, favoriteLevel(1))

        firstStar(sessions).performClick()
        sessions.settle()

        assertEquals(before, favoriteLevel(1))
    }
}
