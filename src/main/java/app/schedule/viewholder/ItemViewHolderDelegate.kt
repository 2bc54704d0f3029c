/*
 * Builds the two-line rows for HeaderItem entries: a vertical LinearLayout holding two TextViews,
 * which the holder fills by position with the item's title and subtitle.
 */
package app.schedule.viewholder

import actions.ActionModel
import actionview.ActionViewRecycler
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import listitems.HeaderItem
import listitems.ListItem
import schedule.sessionlist.BaseItemViewHolder
import schedule.sessionlist.DateFormatter
import schedule.sessionlist.ItemViewHolderFactory
import kotlin.reflect.KClass

/**
 * The rows with a title and a subtitle (an empty agenda's message, a break).
 */
open class ItemViewHolderDelegate : ItemViewHolderFactory {
    override val viewHolderTypes: List<KClass<out ListItem>> = listOf(HeaderItem::class)

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewRecycler,
        onAction: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): BaseItemViewHolder<out ListItem> {
        val layout = LinearLayout(parent.context)
        layout.orientation = LinearLayout.VERTICAL
        // 16dp turned into pixels; at density 3.0 this is 48, applied to all four sides.
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        layout.setPadding(padding, padding, padding, padding)
        // Child order matters: index 0 holds the title and index 1 the subtitle, and
        // HeaderViewHolder reads them back by that position.
        layout.addView(TextView(parent.context))
        layout.addView(TextView(parent.context))
        return HeaderViewHolder(layout)
    }

    class HeaderViewHolder(private val layout: LinearLayout) : BaseItemViewHolder<HeaderItem>(layout) {
        /**
         * Casts each child to TextView, so any change to createViewHolder must keep two TextViews
         * in this order.
         */
        override fun onBind(item: HeaderItem) {
            (layout.getChildAt(0) as TextView).text = item.title
            (layout.getChildAt(1) as TextView).text = item.subtitle
        }
    }
}
