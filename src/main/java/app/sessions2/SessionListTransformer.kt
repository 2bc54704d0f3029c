package app.sessions2

import agenda.Item
import agenda.SingleItem
import app.sessions.ItemsListTransformer
import app.sessions.SingleItemTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * Makes the schedule's pages from its items: each page transformer makes one page, in the given
 * order, again each time the items change.
 */
class SessionListTransformer(
    private val pages: List<SingleItemTransformer>
) : ItemsListTransformer {

    override fun apply(upstream: Observable<List<Item>>): ObservableSource<List<SingleItem>> =
        upstream.switchMap { items ->
            if (pages.isEmpty()) {
                Observable.just(emptyList())
            } else {
                Observable.combineLatest(pages.map { Observable.just(items).compose(it) }) { made ->
                    made.map { it as SingleItem }
                }
            }
        }
}
