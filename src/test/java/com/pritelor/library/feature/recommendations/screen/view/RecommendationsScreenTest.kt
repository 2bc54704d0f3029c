package com.pritelor.library.feature.recommendations.screen.view

import androidx.recyclerview.widget.RecyclerView
import app.menu.DrawerMenuTest
import com.salesforce.dreamforce.R
import com.selbero.azimov.PlayServicesShadows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The recommendations screen (RecommendationsFragment with its presenter) from its drawer row: a
 * user who is not signed in is asked to sign in, as its empty state says.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = [PlayServicesShadows.Availability::class, PlayServicesShadows.Installer::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.security"])
class RecommendationsScreenTest {

    @Test
    fun theDrawerRowOpensTheScreenWhichAsksASignedOutUserToSignIn() {
        RuntimeEnvironment.getApplication()
        val host = DrawerMenuTest.launchWithDrawerOpen()
        try {
            // the row is the last of its section, below the fold of the drawer's list
            val rows = host.top().window.decorView.findViewById<RecyclerView>(R.id.rv_menu_items)
            rows.scrollToPosition(rows.adapter!!.itemCount - 1)
            host.settle()

            host.tap("Recommended").settle()

            val screen = host.screen()
            assertTrue(screen, screen.contains("#emptyViewAction \"Attendee login button title\""))
            assertTrue(screen, screen.contains("#adList"))
        } finally {
            host.top()?.finish()
            host.settle(200, 3000)
        }
    }
}
