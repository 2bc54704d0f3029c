package app.inbox.ui

import java.util.Date

/**
 * currentTime is epoch milliseconds, the same unit as Date.time, so the two can be subtracted
 * directly.
 */
interface SentTimeFormatter {
    /**
     * Format a Date into Human readable string.
     * @param sentTime date the presentation is shown
     * @param currentTime date presentation time, should be [System.currentTimeMillis]
     */
    fun formatSentTime(sentTime: Date, currentTime: Long): FormattedTimeSent
}
