/*
 * Each new item list becomes the user's own agenda page, which is also stored in the filter cache
 * under this page's URL type before it is emitted. Sessions come from the list provider, so
 * sessions that are over are dropped unless gaps are shown, and only the ones the filter set store
 * contains are kept. Meetings are added as they are, without that check.
 */
package app.sessions2

import agenda.Item
import agenda.ItemSelector
import agenda.Page
import agenda.PageType
import agenda.SingleItem
import app.sessions.SingleItemTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import schedule.ScheduleMeetingItem
import schedule.config.ScheduleConfig

/**
 * The "my_agenda" page: the sessions the user put on the agenda and the user's meetings, by start
 * time.
 */
class SessionsGroup(
    private val label: String,
    private val store: FilterSetStoreTemplate,
    private val listProvider: SessionListProvider,
    private val formatter: SessionFormatter,
    private val cache: FilterCache,
    private val config: ScheduleConfig
) : SingleItemTransformer, ItemSelector {

    override val item: ItemSelector
        get() = this

    override val urlType: String
        get() = "my_agenda"

    override fun apply(upstream: Observable<List<Item>>): ObservableSource<SingleItem> =
        upstream.map { items ->
            val sessions = listProvider.sessions(items).filter { store.contains(it) }
            val page = Page(label, formatter.group(sessions + items.filterIsInstance<ScheduleMeetingItem>()), PageType.Kind.MY_AGENDA, urlType, 1)
            // The cache is written inside map, so it is only refreshed while this stream has a
            // subscriber, and each emission replaces the page stored for the previous list.
            cache[urlType] = page
            page
        }
}
