package deeplink

import android.net.Uri

/**
 * Reads the page and day that a schedule link opens.
 */
interface PageParser {
    fun parse(uri: Uri): ScheduleSource
}
