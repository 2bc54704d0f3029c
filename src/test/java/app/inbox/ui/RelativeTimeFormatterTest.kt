package app.inbox.ui

import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelativeTimeFormatterTest {

    private val resources = RuntimeEnvironment.getApplication().resources
    private val formatter = RelativeTimeFormatter(resources)
    private val now = TimeUnit.DAYS.toMillis(1000)

    private fun displayAgo(millis: Long) = formatter.formatSentTime(Date(now - millis), now).text

    @Test
    fun picksTheLargestWholeUnitBelowItsLimit() {
        assertEquals(resources.getString(app.res.StringRes.timeDisplayLtMinute), displayAgo(59_999))
        assertEquals(resources.getString(app.res.StringRes.timeDisplayLtMinute), formatter.formatSentTime(Date(now + 60_000), now).text)
        assertEquals(resources.getQuantityString(app.res.PluralRes.displayMinutes, 59, 59), displayAgo(TimeUnit.MINUTES.toMillis(60) - 1))
        assertEquals(resources.getQuantityString(app.res.PluralRes.displayHours, 23, 23), displayAgo(TimeUnit.HOURS.toMillis(24) - 1))
        assertEquals(resources.getQuantityString(app.res.PluralRes.displayDays, 6, 6), displayAgo(TimeUnit.DAYS.toMillis(7) - 1))
        assertEquals(resources.getQuantityString(app.res.PluralRes.displayWeeks, 1, 1), displayAgo(TimeUnit.DAYS.toMillis(13)))
        assertEquals(resources.getQuantityString(app.res.PluralRes.displayWeeks, 51, 51), displayAgo(TimeUnit.DAYS.toMillis(363)))
        assertEquals(resources.getString(app.res.StringRes.timeDisplayGtYear), displayAgo(TimeUnit.DAYS.toMillis(364)))
    }
}
