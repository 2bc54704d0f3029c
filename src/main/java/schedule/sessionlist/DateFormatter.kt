package schedule.sessionlist

import android.content.Context
import android.text.format.DateFormat
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Formats the schedule's times in its time zone, with the device's 12/24-hour setting: each
 * result is the text and its spoken form (content description).
 */
open class DateFormatter(context: Context, timeZoneId: String) {

    private val zone: ZoneId = ZoneId.of(timeZoneId)
    private val timeFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern(if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a", Locale.getDefault())
    private val dayFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.getDefault())

    private fun local(date: ZonedDateTime): ZonedDateTime = date.withZoneSameInstant(zone)

    /** A section's time: "10:00"; nothing for a group with no time. */
    open fun format(date: ZonedDateTime?): Pair<String, String> {
        val text = date?.let { local(it).format(timeFormatter) } ?: ""
        return text to text
    }

    /** A session's times: "10:00 - 11:00". */
    open fun formatRange(start: ZonedDateTime, stop: ZonedDateTime): Pair<String, String> {
        val from = local(start).format(timeFormatter)
        val to = local(stop).format(timeFormatter)
        return "$from - $to" to "$from to $to"
    }

    /** The header of a time slot: its day, and its time. */
    open fun formatHeader(slot: ZonedDateTime): Pair<String, String> =
        local(slot).format(dayFormatter) to local(slot).format(timeFormatter)
}
