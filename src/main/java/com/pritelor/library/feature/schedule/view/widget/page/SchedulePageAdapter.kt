/*
 * A ViewPager adapter where each page is a RecyclerView of one ScheduleItem's rows. Live page
 * lists are kept by page index in lists, so that setPages can push new rows into existing pages
 * and bindEvent can scroll them. Scrolls aimed at pages not yet created wait in pendingPositions
 * until instantiateItem runs. When a page's scrolling stops, the nearest section row at or above
 * the first visible row is sent on observeActions as a DayChangedIntent.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import actions.ActionExecutor
import actions.ActionModel
import actionview.ActionViewRecycler
import agenda.PageType
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import app.schedule.di.ScheduleAppComponent
import app.schedule.di.ScheduleSettings
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import listitems.ListItem
import listitems.ScheduleItem
import listitems.SectionItem
import schedule.sessionlist.BaseItemViewHolder
import schedule.sessionlist.DateFormatter
import scheduleupdate.ScheduleEvent
import scheduleupdate.ScheduleItemRef
import scheduleupdate.ScheduleUpdate

/**
 * The pages of the schedule (a tab each): a list of a page's rows, made by the screen's row
 * factories. A page scrolled by the user to another day tells it through observeActions.
 */
open class SchedulePageAdapter(
    private val context: Context,
    private val configProvider: ScheduleAppComponent,
    private val settings: ScheduleSettings,
    private val actionExecutor: ActionExecutor,
    private val requestAuthAction: () -> Unit,
    private val actionClickHandler: (ActionModel) -> Unit,
    private val coroutineScope: CoroutineScope
) : PagerAdapter() {

    private var pages: List<ScheduleItem> = emptyList()
    /**
     * Maps page index to its live list. Entries are added in instantiateItem and removed in
     * destroyItem only if the same view is still mapped.
     */
    private val lists = mutableMapOf<Int, RecyclerView>()
    /**
     * Holds a header position per page index, used once when that page's list is created.
     */
    private val pendingPositions = mutableMapOf<Int, Int>()
    private val actions = PublishSubject.create<MviScheduleIntent>()
    private val actionViewRecycler = ActionViewRecycler()
    /**
     * Dates are formatted in the schedule config's time zone.
     */
    private val dateFormatter = DateFormatter(context, configProvider.config().timeZone.id)

    /**
     * Shows the pages and gives back the update with its page selection (the first page when it has
     * none).
     */
    open fun createUpdates(items: List<ScheduleItem>, update: ScheduleUpdate?): Single<ScheduleUpdate>? {
        // Pages are replaced even when update is null, in which case the caller gets null instead
        // of a Single.
        setPages(items)
        if (update == null) {
            return null
        }
        val selection = update.getPageSelection()
        // An update that already has a page index passes through unchanged. Otherwise it is
        // rebuilt pointing at page 0, keeping the selection's day id (null when there is no
        // selection) and the update's item, header and events.
        if (selection?.getIndex() != null) {
            return Single.just(update)
        }
        return Single.just(ScheduleUpdate(update.getItem(), ScheduleItemRef.PageSelection(0, selection?.getDayId()), update.getHeader(), update.getEvents()))
    }

    protected open fun setPages(items: List<ScheduleItem>) {
        pages = items
        // Lists already created get their rows recomputed from the new pages. An index past the
        // new page count gets an empty row list, and getItemPosition then drops that page.
        for ((index, list) in lists) {
            (list.adapter as? RowsAdapter)?.replaceRows(rowsOf(index))
        }
        notifyDataSetChanged()
    }

    /** Scrolls a page to the event's header row. */
    open fun bindEvent(event: ScheduleEvent) {
        // Only header-position events scroll; all others are ignored. For a page with no list yet,
        // the position is stored, and a later event for the same page overwrites it.
        val header = event.getItem() as? ScheduleItemRef.HeaderPosition ?: return
        val list = lists[header.getPageIndex()]
        if (list == null) {
            pendingPositions[header.getPageIndex()] = header.getPosition()
        } else {
            (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(header.getPosition(), 0)
        }
    }

    /** The intents of the pages: the day that a page is scrolled to. */
    open fun observeActions(): Observable<MviScheduleIntent>? = actions

    /**
     * This only drops the adapter's references; it does not remove views from any container.
     */
    open fun release() {
        lists.clear()
        pendingPositions.clear()
    }

    private fun rowsOf(index: Int): List<ListItem> {
        val page = pages.getOrNull(index) ?: return emptyList()
        // Rows come out in ascending key order of the page's indexes map, each key giving an item
        // id that is looked up in items; ids with no item are skipped. For example, indexes
        // {2→"b", 0→"a"} yields item a, then item b.
        return page.indexes.keys.sorted().mapNotNull { page.indexes[it]?.let { id -> page.items[id] } }
    }

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence? = pages.getOrNull(position)?.name

    override fun getItemPosition(obj: Any): Int {
        // Finds the view by identity in lists. A page whose index is still within the page count
        // keeps its place; an unknown or out-of-range page is removed and recreated by the pager.
        val index = lists.entries.firstOrNull { it.value === obj }?.key ?: return POSITION_NONE
        return if (index < pages.size) POSITION_UNCHANGED else POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val list = RecyclerView(context)
        val layoutManager = LinearLayoutManager(context)
        list.layoutManager = layoutManager
        list.adapter = RowsAdapter(rowsOf(position), pages[position])
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Reports only once scrolling settles, so a fling sends a single day change.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrolled(position, layoutManager.findFirstVisibleItemPosition())
                }
            }
        })
        container.addView(list)
        lists[position] = list
        // Applies a scroll stored by bindEvent before this list existed, then discards it.
        pendingPositions.remove(position)?.let { layoutManager.scrollToPositionWithOffset(it, 0) }
        return list
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        // The identity check stops the destruction of an older list from unmapping a newer list
        // created for the same index.
        if (lists[position] === obj) {
            lists.remove(position)
        }
    }

    /** Tells the day of the header above the first row that shows. */
    private fun onScrolled(page: Int, first: Int) {
        val rows = (lists[page]?.adapter as? RowsAdapter)?.rows ?: return
        // Walks up from the first visible row to the nearest section row with a date; if there is
        // none, nothing is sent. When first is NO_POSITION (-1), the range is empty. Example:
        // first = 5 with section rows at 1 and 3 reports position 3.
        for (position in first downTo 0) {
            val date = (rows.getOrNull(position) as? SectionItem)?.date ?: continue
            actions.onNext(MviScheduleIntent.DayChangedIntent(ScheduleItemRef.HeaderPosition(page, position, date)))
            return
        }
    }

    /** The rows of one page; an empty page shows the schedule's empty message. */
    private inner class RowsAdapter(var rows: List<ListItem>, private val page: ScheduleItem) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        fun replaceRows(rows: List<ListItem>) {
            this.rows = rows
            notifyDataSetChanged()
        }

        /**
         * An empty page still has one row, the empty message, which is why view type and binding
         * check rows.isEmpty() rather than the position.
         */
        override fun getItemCount(): Int = if (rows.isEmpty()) 1 else rows.size

        override fun getItemViewType(position: Int): Int =
            if (rows.isEmpty()) EMPTY else settings.sessionViewHolderFactory().viewTypeOf(rows[position])

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == EMPTY) {
                val text = TextView(parent.context)
                val padding = (24 * parent.resources.displayMetrics.density).toInt()
                text.setPadding(padding, padding, padding, padding)
                return object : RecyclerView.ViewHolder(text) {}
            }
            // Any other negative type gets a blank placeholder view, which onBindViewHolder leaves
            // unbound.
            if (viewType < 0) {
                return object : RecyclerView.ViewHolder(View(parent.context)) {}
            }
            return settings.sessionViewHolderFactory().delegate(viewType)
                .createViewHolder(parent, dateFormatter, actionViewRecycler, actionClickHandler, coroutineScope)
        }

        /**
         * The unchecked cast binds factory holders as BaseItemViewHolder of ListItem; placeholder
         * holders fail the safe cast and are skipped.
         */
        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (rows.isEmpty()) {
                val text = holder.itemView as TextView
                val empty = settings.getEmptyState()
                text.text = empty.title
                // a login-only agenda asks for the login from its empty page
                if (page.pageType == PageType.Kind.MY_AGENDA && configProvider.config().isAgendaForceLogin) {
                    text.setOnClickListener { requestAuthAction() }
                }
                return
            }
            (holder as? BaseItemViewHolder<ListItem>)?.bind(rows[position])
        }
    }

    companion object {
        /**
         * Negative, so it stays apart from the non-negative factory view types; it is checked
         * before the general negative case.
         */
        private const val EMPTY = -2
    }
}
