package deeplink

import android.net.Uri

/**
 * Reads the "page" and "date" query parameters of a schedule link.
 */
open class DefaultPageParser : PageParser {
    override fun parse(uri: Uri): ScheduleSource =
        ScheduleSource(uri.getQueryParameter("page"), uri.getQueryParameter("date"))
}
