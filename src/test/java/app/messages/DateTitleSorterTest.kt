/*
 * Checks that DateTitleSorter puts newer items first and orders equal dates by title: a, then b at
 * 2000 ms, then the item at 1000 ms.
 */
package app.messages

import app.today.TodayItem
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test

class DateTitleSorterTest {

    @Test
    fun newestFirstThenByTitle() {
        val old = TodayItem("a", Date(1_000))
        val newB = TodayItem("b", Date(2_000))
        val newA = TodayItem("a", Date(2_000))

        val sorted = DateTitleSorter().sort(listOf(old, newB, newA))

        assertEquals(listOf(newA, newB, old), sorted)
    }
}
