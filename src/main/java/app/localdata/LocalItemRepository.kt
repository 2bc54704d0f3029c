package app.localdata

import app.today2.TodayDataSource
import jf.TodayItem
import lt.h_2

/**
 * Local item repository.
 */
open class LocalItemRepository(protected open val localDataSource: TodayDataSource) : ItemSource {

    /**
     * Both methods return the data source's streams directly, with no caching.
     */
    override fun loadItems(): h_2<List<TodayItem>> {
        return localDataSource.items
    }

    override fun countItems(): h_2<Int> {
        return localDataSource.count
    }

}
