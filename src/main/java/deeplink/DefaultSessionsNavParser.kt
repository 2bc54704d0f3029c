package deeplink

import android.net.Uri

/**
 * A sessions link opens the schedule page, at the "date" query parameter's day.
 */
open class DefaultSessionsNavParser : SessionsNavParser {
    override fun parse(uri: Uri): ScheduleSource = ScheduleSource("schedule", uri.getQueryParameter("date"))
}
