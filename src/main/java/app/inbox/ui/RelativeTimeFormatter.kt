/*
 * Turns the time between a sent date and a current time into a short display string and a spoken
 * accessibility string. It picks the first unit that fits: under a minute, then minutes, hours,
 * days, weeks, and finally a fixed "over a year" text. The fixed texts are read from resources at
 * construction. Counts go through plural resources so the wording matches the number.
 */
package app.inbox.ui

import android.content.res.Resources
import app.res.PluralRes
import app.res.StringRes
import java.util.Date
import java.util.concurrent.TimeUnit

open class RelativeTimeFormatter(
    private val resources: Resources
) : SentTimeFormatter {

    protected open val displayLtMinute: String = resources.getString(StringRes.timeDisplayLtMinute)
    protected open val audibleLtMinute: String = resources.getString(StringRes.timeAudibleLtMinute)
    protected open val displayGtYear: String = resources.getString(StringRes.timeDisplayGtYear)
    protected open val audibleGtYear: String = resources.getString(StringRes.timeAudibleGtYear)

    /**
     * Each unit truncates. For example, 90 minutes gives hours=1, so "1 hour". 10 days gives
     * weeks=1. 400 days gives weeks=57, which falls to the over-a-year text. A sent time in the
     * future makes diff negative, so minutes < 1 and the under-a-minute text is shown.
     */
    override fun formatSentTime(sentTime: Date, currentTime: Long): FormattedTimeSent {
        val diff = currentTime - sentTime.time
        val minutes = TimeUnit.MILLISECONDS.toMinutes(diff).toInt()
        if (minutes < 1) {
            return FormattedTimeSent(displayLtMinute, audibleLtMinute)
        }
        if (minutes < 60) {
            return FormattedTimeSent(
                formatQuantity(PluralRes.displayMinutes, minutes),
                formatQuantity(PluralRes.audibleMinutes, minutes)
            )
        }
        val hours = TimeUnit.MILLISECONDS.toHours(diff).toInt()
        if (hours < 24) {
            return FormattedTimeSent(
                formatQuantity(PluralRes.displayHours, hours),
                formatQuantity(PluralRes.audibleHours, hours)
            )
        }
        val days = TimeUnit.MILLISECONDS.toDays(diff).toInt()
        if (days < 7) {
            return FormattedTimeSent(
                formatQuantity(PluralRes.displayDays, days),
                formatQuantity(PluralRes.audibleDays, days)
            )
        }
        val weeks = days / 7
        if (weeks < 52) {
            return FormattedTimeSent(
                formatQuantity(PluralRes.displayWeeks, weeks),
                formatQuantity(PluralRes.audibleWeeks, weeks)
            )
        }
        return FormattedTimeSent(displayGtYear, audibleGtYear)
    }

    /**
     * The quantity is passed twice: once to pick the plural form and once as the format argument
     * that fills in the number.
     */
    protected open fun formatQuantity(id: Int, quantity: Int): String = resources.getQuantityString(id, quantity, quantity)
}
