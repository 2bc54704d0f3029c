/*
 * Builds the day-label rows of the schedule list: the factory claims EventDayItem entries, creates
 * a padded TextView in the style's section header colour, and wraps it in a holder that writes the
 * item's label on each bind.
 */
package app.schedule.viewholder

import actions.ActionModel
import actionview.ActionViewRecycler
import analytics.AnalyticsTrackUseCase
import android.view.ViewGroup
import android.widget.TextView
import app.accessibility.AccessibilityStrings
import app.schedule.style.DayViewStyle
import kotlinx.coroutines.CoroutineScope
import listitems.EventDayItem
import listitems.ListItem
import schedule.sessionlist.BaseItemViewHolder
import schedule.sessionlist.DateFormatter
import schedule.sessionlist.ItemViewHolderFactory
import kotlin.reflect.KClass

/**
 * The rows of days that a page lists: the day's label in the schedule's header colour.
 */
open class AnalyticsViewHolderDelegate(
    protected val strings: AccessibilityStrings,
    protected val style: DayViewStyle,
    protected val analytics: AnalyticsTrackUseCase
) : ItemViewHolderFactory {
    override val viewHolderTypes: List<KClass<out ListItem>> = listOf(EventDayItem::class)

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewRecycler,
        onAction: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): BaseItemViewHolder<out ListItem> {
        val text = TextView(parent.context)
        // Sixteen density-independent pixels turned into pixels, truncated by toInt; at density
        // 2.0 this gives 32.
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        text.setTextColor(style.sectionHeaderColor)
        return DayViewHolder(text)
    }

    /**
     * Keeps the TextView it was built with, so each bind only swaps the text.
     */
    class DayViewHolder(private val text: TextView) : BaseItemViewHolder<EventDayItem>(text) {
        override fun onBind(item: EventDayItem) {
            text.text = item.label
        }
    }
}
