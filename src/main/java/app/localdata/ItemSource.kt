package app.localdata

import app.today.TodayItem
import io.reactivex.Flowable

/**
 * Item data source.
 */
interface ItemSource {

    /**
     * Load the items.
     */
    fun loadItems(): Flowable<List<TodayItem>>

    /**
     * Count the items.
     */
    fun countItems(): Flowable<Int>
}
