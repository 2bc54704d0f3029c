package app.messages

import app.localdata.ItemSource
import app.today.TodayItem
import io.reactivex.Observable

/**
 * Provides a live stream of all messages which should be currently shown to the
 * user (i.e. not deleted and not expired as of the cutoff time).
 *
 * Caller is responsible for moving data onto another thread if necessary.
 */
open class ActiveMessageSource(
    private val repository: ItemSource,
    private val cutoffTime: Long = System.currentTimeMillis(),
) : MessageSource {
    override fun observe(): Observable<List<TodayItem>> {
        return repository.loadItems()
            .map { list ->
                list.filter {
                    !it.isDeleted && it.expiryDate.let { date -> date == null || date.time > cutoffTime }
                }
            }
            .toObservable()
    }
}
