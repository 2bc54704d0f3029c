/*
 * Each new item list becomes the schedule page. The items pass first through the group transformer
 * and then through the sponsorship transformer, and the sessions that are left are grouped by
 * start time.
 */
package app.sessions2

import agenda.Item
import agenda.ItemSelector
import agenda.Page
import agenda.PageType
import agenda.SingleItem
import app.sessions.ItemsToItemsTransformer
import app.sessions.SingleItemTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import sessions.ScheduleSession

/**
 * The "schedule" page: every session that the filter keeps, by start time.
 */
class SessionsSection(
    private val label: String,
    private val groupTransformer: ItemsToItemsTransformer,
    private val sponsorship: ItemsToItemsTransformer,
    private val formatter: SessionFormatter
) : SingleItemTransformer, ItemSelector {

    override val item: ItemSelector
        get() = this

    override val urlType: String
        get() = "schedule"

    /**
     * The order of the compose calls sets which transformer sees which items. Whatever the two
     * transformers pass on that is not a ScheduleSession is dropped by filterIsInstance, so this
     * page holds only sessions.
     */
    override fun apply(upstream: Observable<List<Item>>): ObservableSource<SingleItem> =
        upstream.compose(groupTransformer)
            .compose(sponsorship)
            .map { items ->
                Page(label, formatter.group(items.filterIsInstance<ScheduleSession>()), PageType.Kind.SCHEDULE, urlType, 0)
            }
}
