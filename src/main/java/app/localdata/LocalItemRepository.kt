/*
 * Implements ItemSource by returning the TodayDataSource's items and count streams unchanged; the
 * class and its source are open for subclasses to override.
 */
package app.localdata

import app.today2.TodayDataSource
import app.today.TodayItem
import io.reactivex.Flowable

/**
 * Local item repository.
 */
open class LocalItemRepository(protected open val localDataSource: TodayDataSource) : ItemSource {

    override fun loadItems(): Flowable<List<TodayItem>> {
        return localDataSource.items
    }

    override fun countItems(): Flowable<Int> {
        return localDataSource.count
    }

}
