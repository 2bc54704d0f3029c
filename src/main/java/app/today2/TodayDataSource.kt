package app.today2

import app.today.TodayItem
import io.reactivex.Flowable

/**
 * Source of the Today items.
 */
interface TodayDataSource {

    /**
     * Emits the [List] of items.
     */
    val items: Flowable<List<TodayItem>>

    /**
     * Get an item count.
     */
    val count: Flowable<Int>
}
