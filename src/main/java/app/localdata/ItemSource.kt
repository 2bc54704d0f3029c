package app.localdata

import jf.TodayItem
import lt.h_2

/**
 * Item data source.
 */
interface ItemSource {

    /**
     * Load the items.
     */
    fun loadItems(): h_2<List<TodayItem>>

    /**
     * Count the items.
     */
    fun countItems(): h_2<Int>
}
