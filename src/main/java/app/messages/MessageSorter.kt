package app.messages

import app.today.TodayItem

/**
 * Sorts messages into the appropriate order.
 */
interface MessageSorter {
    fun sort(messages: List<TodayItem>): List<TodayItem>
}
