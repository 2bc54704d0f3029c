/*
 * Tests RecommendationFilter with a fixed clock, sessions described by minute offsets from that
 * clock, and an access checker that hides every restricted session. The filter receives a screen
 * name, a config, a preferences store holding the ShowOnNow flag, the clock, the checker and a
 * lookup from item to session. Each filter call returns the kept items in their input order.
 */
package recommendations

import app.events2.AccessRestriction
import app.interfaces.AccessRestrictionChecker
import app.social.types.VisibilityState
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.SharedPrefsStore
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import domain.RecommendationSync
import recommendations2.RecommendationsConfig

/**
 * Which recommended sessions the lists keep: with "on now" chosen, only the sessions running now (all
 * of them when none runs); only the ids asked for; none that the user's access hides.
 */
@RunWith(RobolectricTestRunner::class)
class RecommendationFilterTest {

    /**
     * A fixed instant makes each session's start and stop an exact offset from now.
     */
    private val now: Calendar = Calendar.getInstance().apply { timeInMillis = 1_900_000_000_000L }

    /**
     * The filter works only with an item's id; the other content fields are null or fixed.
     */
    private class Item(override val id: String) : ContentItem {
        override val phrase: String? = null
        override val type = "e"
        override val subtype: String? = null
        override val title: String? = null
        override val subtitle: String? = null
        override val imageUrl: String? = null
    }

    /**
     * Items are hidden five minutes before their end and shown from fifteen minutes before their
     * start. So a session starting in 10 minutes counts as on now, and one ending in 3 minutes
     * does not.
     */
    private class Config(override val isOnNowEnabled: Boolean) : RecommendationsConfig {
        override val hideWithTimeRemaining = 5 * 60_000L
        override val matchMapping = emptyMap<String, String>()
        override val isFillerRandom = false
        override val matchCriteria = emptyList<String>()
        override val isShowAddTagsButton = false
        override val isShowAttendeeRowThumbnail = false
        override val isRespectsPermissions = true
        override val recommendationSyncs = emptySet<RecommendationSync>()
        override val showBeforeStartOffset = 15 * 60_000L
    }

    /** Sessions by id: the minutes from now to their start and stop, and whether access restricts them. */
    private val sessions = mapOf(
        "running" to Triple(-30L, 30L, false),
        "startsSoon" to Triple(10L, 60L, false),
        "endingNow" to Triple(-60L, 3L, false),
        "later" to Triple(120L, 180L, false),
        "vipOnly" to Triple(-30L, 30L, true)
    )

    private fun session(id: String): Event {
        // A restricted session reports access_restriction "vip" with access_effect "hide". An
        // unrestricted session returns null for every field.
        val (start, stop, restricted) = sessions.getValue(id)
        return object : Event(1L) {
            override fun getStartDate() = Date(now.timeInMillis + start * 60_000)
            override fun getStopDate() = Date(now.timeInMillis + stop * 60_000)
            override fun getVersion() = 1L
            override fun getFieldValue(field: String): String? =
                if (restricted) mapOf("access_restriction" to "vip", "access_effect" to "hide")[field] else null
        }
    }

    private fun filter(onNow: Boolean, showOnNow: Boolean): RecommendationFilter {
        val prefs = SharedPrefsStore.getInstance(RuntimeEnvironment.getApplication(), "recommendations-test")
        // The flag is stored under the screen named "screen", which is the same name passed to the
        // constructor below.
        prefs.putBoolean("screen.RecommendationFilter.ShowOnNow", showOnNow)
        // the user holds no "vip" access: a restricted session is invisible to them
        val access = AccessRestrictionChecker { _: AccessRestriction -> VisibilityState.invisible }
        // The trailing lambda maps each item to its session by id.
        return RecommendationFilter("screen", Config(onNow), prefs, now, access) { session(it.id) }
    }

    private fun ids(items: List<ContentItem>) = items.map { it.id }

    @Test
    fun onNowKeepsTheSessionsRunningNowOrAllWhenNoneRuns() {
        val filter = filter(onNow = true, showOnNow = true)

        // running and startsSoon fall inside the window. endingNow is within the five-minute
        // cutoff, and later starts two hours away. When only later is offered, nothing runs, so
        // later is kept, and lastFilterHadResults reports that the on-now pass found nothing.
        assertEquals(listOf("running", "startsSoon"), ids(filter.filter(listOf("running", "startsSoon", "endingNow", "later").map(::Item))))
        assertEquals(listOf("later"), ids(filter.filter(listOf(Item("later")))))
        assertEquals(false, filter.lastFilterHadResults)
    }

    @Test
    fun withoutOnNowOnlyTheAskedIdsAndTheAccessibleSessionsStay() {
        val filter = filter(onNow = false, showOnNow = true)
        // The ids given to setExcludedIds are the ones that stay. startsSoon is not listed, so it
        // is dropped. vipOnly is listed but is removed by the access check.
        filter.setExcludedIds(listOf("running", "vipOnly", "later"))

        assertEquals(listOf("running", "later"), ids(filter.filter(listOf("running", "startsSoon", "vipOnly", "later").map(::Item))))
    }
}
