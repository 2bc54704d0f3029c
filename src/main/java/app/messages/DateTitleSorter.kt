/*
 * Orders messages newest date first, breaking ties between equal dates by ascending title.
 */
package app.messages

import app.today.TodayItem

open class DateTitleSorter : MessageSorter {
    override fun sort(messages: List<TodayItem>): List<TodayItem> {
        return messages.sortedWith(
            compareBy(
                { -it.date.time },
                { it.title }
            )
        )
    }
}
