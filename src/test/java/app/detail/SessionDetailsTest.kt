package app.detail

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import app.data2.EventFavorites
import app.data2.LiveBaseModel
import app.menu.DrawerMenuTest
import app.util.DateUtil
import com.selbero.azimov.Host
import com.selbero.azimov.PlayServicesShadows
import java.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * A session's details, opened from its row in the drawer's session list (the bundled database):
 * its header, and the favorite and the reminder that its own sections set.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = [PlayServicesShadows.Availability::class, PlayServicesShadows.Installer::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.security"])
class SessionDetailsTest {

    private lateinit var host: Host

    @Before
    fun openTheKeynote() {
        RuntimeEnvironment.getApplication()
        host = DrawerMenuTest.launchWithDrawerOpen()
        host.tap("Sessions").settle()
        host.tap("Opening Keynote").settle()
        // the notes field takes the focus and scrolls the sections down: back to the top, as a user does
        scrollToTop(host.top().window.decorView)
        host.settle()
    }

    private fun scrollToTop(view: View) {
        if (view is ScrollView) view.scrollTo(0, 0)
        if (view is ViewGroup) (0 until view.childCount).forEach { scrollToTop(view.getChildAt(it)) }
    }

    @After
    fun close() {
        host.top()?.finish()
        host.settle(200, 3000)
    }

    @Test
    fun aSessionRowOpensItsDetails() {
        val screen = host.screen()
        assertTrue(screen, screen.contains("#headerTitle \"Opening Keynote\""))
        assertTrue(screen, screen.contains("\"Where the platform goes next\""))
    }

    @Test
    fun theFavoriteOfTheDetailsIsStored() {
        val before = maxOf(favoriteLevel(1), 0)

        // the keynote's star, which offers a remove when an earlier test left it a favorite (the speaker's star offers an add)
        host.tap(if (before == 1) "Remove from my favorites" else "Add to my favorites").settle()

        assertEquals(1 - before, favoriteLevel(1))
    }

    @Test
    fun aReminderPickedInTheDetailsIsStoredAndRingsBeforeTheStartInTheEventsZone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)

        host.tap("reminder add").settle()
        host.tap("15 minutes before").settle()
        host.tap("Unfavorite label").settle()

        assertEquals(15, EventFavorites.getReminder(1))
        assertEquals(1, favoriteLevel(1))
        val alarms = RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarm = shadowOf(alarms).nextScheduledAlarm!!
        // the keynote starts 2030-09-17 08:00 in the event's time zone
        val expected = LocalDateTime.parse("2030-09-17T07:45").atZone(DateUtil.getAppTimeZone().toZoneId()).toInstant().toEpochMilli()
        assertEquals(expected, alarm.triggerAtTime)
    }

    @Test
    fun theAgendaSwitchPutsTheSessionOnTheAgendaAndMyFavoritesAndTakesItOff() {
        // an earlier test of the class may have left the keynote a favorite; the switch reads it again when tapped
        LiveBaseModel.getDatabase3().delete("EventFavorites", "serial = ?", arrayOf("1"))
        host.tap("On my agenda").settle()
        assertEquals(1, favoriteLevel(1))
        host.tap("Open menu").settle().tap("Schedule").settle().tap("Schedulev2 tab title agenda").settle()
        assertTrue(host.screen(), host.screen().contains("#tv_session_title \"Opening Keynote\""))
        host.tap("Open menu").settle().tap("My Favorites").settle()
        assertTrue(host.screen(), host.screen().contains("#listRowName \"Opening Keynote\""))

        host.tap("Open menu").settle().tap("Sessions").settle().tap("Opening Keynote").settle()
        host.tap("On my agenda").settle()
        assertEquals(0, favoriteLevel(1))
        host.tap("Open menu").settle().tap("Schedule").settle().tap("Schedulev2 tab title agenda").settle()
        assertFalse(host.screen(), host.screen().contains("#tv_session_title \"Opening Keynote\""))
        host.tap("Open menu").settle().tap("My Favorites").settle()
        assertFalse(host.screen(), host.screen().contains("#listRowName \"Opening Keynote\""))
    }

    private fun favoriteLevel(serial: Int): Int =
        LiveBaseModel.getDatabase3().rawQuery("SELECT active FROM EventFavorites WHERE serial = ?", arrayOf(serial.toString())).use {
            if (it.moveToFirst()) it.getInt(0) else -1
        }

}
