package app.section

import android.database.Cursor
import app.items.DetailsItem

/**
 * Makes the section of a details screen for one row of its display styles; null when the row has
 * none.
 */
interface SectionFactory {
    fun createSection(cursor: Cursor): DetailsItem?
}
