package app.today2

import com.pritelor.library.feature.today.data.TodayItem
import lt.h_2

/**
 * Source of the Today items.
 */
interface TodayDataSource {

    /**
     * Emits the [List] of items.
     */
    val items: h_2<List<TodayItem>>

    /**
     * Get an item count.
     */
    val count: h_2<Int>
}
