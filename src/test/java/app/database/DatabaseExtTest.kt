/*
 * Tests the cursor extensions toSequence and readDateTime: rows of a one-column MatrixCursor are
 * visited in order and each text value is read as a UTC time in the layout "yyyy-MM-dd HH:mm:ss",
 * any other layout or null giving null.
 */
package app.database

import android.database.MatrixCursor
import java.time.ZoneOffset
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseExtTest {

    /**
     * Adds one row per value, nulls included, in a single column named time that the tests read at
     * index 0.
     */
    private fun cursorOf(vararg values: String?): MatrixCursor =
        MatrixCursor(arrayOf("time")).apply { values.forEach { addRow(arrayOf(it)) } }

    @Test
    fun readsTheFixedUtcLayoutRowByRow() {
        val cursor = cursorOf("2024-07-05 09:08:07", "1999-12-31 23:59:59")
        val times = cursor.toSequence().map { it.readDateTime(0) }.toList()
        assertEquals(
            listOf(
                ZonedDateTime.of(2024, 7, 5, 9, 8, 7, 0, ZoneOffset.UTC),
                ZonedDateTime.of(1999, 12, 31, 23, 59, 59, 0, ZoneOffset.UTC)
            ),
            times
        )
    }

    @Test
    fun anyOtherLayoutOrNullReadsAsNull() {
        // A T separator, missing seconds and SQL null each read as null instead of throwing.
        val cursor = cursorOf("2024-07-05T09:08:07", "2024-07-05 09:08", null)
        assertEquals(listOf(null, null, null), cursor.toSequence().map { it.readDateTime(0) }.toList())
    }
}
