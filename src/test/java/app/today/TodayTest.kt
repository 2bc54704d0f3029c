package app.today

import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import app.menu.DrawerMenuTest
import app.repository.TodayRepository.TodaySession
import app.today.greeting.TodaySemantics
import app.today.ui.TodayPathSource
import app.today.ui.TodaySectionCard
import app.today.ui.TodaySessionCard
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import com.pritelor.library.feature.today.view.ActionItem
import com.selbero.azimov.PlayServicesShadows
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import schedule.sessionlist.DateFormatter

/**
 * The Today screen from its drawer row (greeting, the coming sessions of the bundled database), and
 * the rule its list rests on: sessions grouped today / tomorrow / later, by their day in the time
 * zone of the clock.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = [PlayServicesShadows.Availability::class, PlayServicesShadows.Installer::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.security"])
class TodayTest {

    @Test
    fun theTodayRowShowsTheGreetingAndTheComingSessionsAndARowOpensItsDetails() {
        RuntimeEnvironment.getApplication()
        val host = DrawerMenuTest.launchWithDrawerOpen()
        try {
            host.tap("Today").settle()

            val screen = host.screen()
            assertTrue(screen, Regex("#titleTextId \"Good (morning|afternoon|evening)\"").containsMatchIn(screen))
            // the bundled sessions are all to come: under the later days' title, in order of start
            assertTrue(screen, screen.indexOf("\"Opening Keynote\"") in 0 until screen.indexOf("\"Building Offline-First Apps\""))

            // a session's row opens its details
            host.tap("Opening Keynote").settle()
            // the notes field takes the focus and scrolls the sections down: back to the top, as a user does
            scrollToTop(host.top().window.decorView)
            assertTrue(host.settle().screen(), host.screen().contains("#headerTitle \"Opening Keynote\""))
        } finally {
            host.top()?.finish()
            host.settle(200, 3000)
        }
    }

    private fun scrollToTop(view: View) {
        if (view is ScrollView) view.scrollTo(0, 0)
        if (view is ViewGroup) (0 until view.childCount).forEach { scrollToTop(view.getChildAt(it)) }
    }

    private val semantics = object : TodaySemantics() {
        override fun getListSectionTodayHeader() = "Today"
        override fun getListSectionTomorrowHeader() = "Tomorrow"
        override fun getListSectionUpcomingSessions() = "Later"
    }

    private fun session(id: String, start: String) =
        TodaySession(MeetingId(EventType("session"), id), "Session $id", ZonedDateTime.parse(start), ZonedDateTime.parse(start).plusHours(1))

    private fun cards(now: String, vararg sessions: TodaySession) =
        TodayPathSource(DateFormatter(RuntimeEnvironment.getApplication(), "UTC"), "/schedule", emptyMap())
            .getCards(sessions.toList(), ZonedDateTime.parse(now), semantics)
            .map { if (it is TodaySectionCard) it.title else (it as TodaySessionCard).title }

    @Test
    fun sessionsAreGroupedTodayTomorrowAndLaterInThatOrder() {
        val later = session("3", "2030-09-20T09:00Z")
        val tomorrow = session("2", "2030-09-18T09:00Z")
        val today = session("1", "2030-09-17T18:00Z")

        assertEquals(listOf("Today", "Session 1", "Tomorrow", "Session 2", "Later", "Session 3"),
            cards("2030-09-17T08:00Z", later, tomorrow, today))
    }

    @Test
    fun theDayOfASessionIsTakenInTheZoneOfTheClock() {
        // 22:30 UTC on the 17th is already the 18th in Zurich (UTC+2)
        val lateEvening = session("1", "2030-09-17T22:30Z")

        assertEquals(listOf("Today", "Session 1"), cards("2030-09-17T10:00Z", lateEvening))
        assertEquals(listOf("Tomorrow", "Session 1"), cards("2030-09-17T10:00+02:00[Europe/Zurich]", lateEvening))
    }

    @Test
    fun aSessionCardOpensTheSessionsDetails() {
        val card = TodayPathSource(DateFormatter(RuntimeEnvironment.getApplication(), "UTC"), "/schedule", emptyMap())
            .getCards(listOf(session("7", "2030-09-17T18:00Z")), ZonedDateTime.parse("2030-09-17T08:00Z"), semantics)
            .filterIsInstance<TodaySessionCard>().single()

        assertEquals(ActionItem("/event/7"), card.action)
        assertEquals("6:00 PM - 7:00 PM", card.time)
    }
}
