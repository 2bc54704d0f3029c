/*
 * Binds a section header row: each bind clears the title text and content description at once,
 * formats the item's date on the supplied background scope, then writes the result back on the
 * main dispatcher. One Job per holder means a rebind cancels the previous item's formatting before
 * starting its own. Theming is kept apart from binding, and the factory calls applyTheme once,
 * right after construction.
 */
package schedule.sessionlist

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.schedule.di.AppIds
import app.schedule.style.DayViewStyle
import app.ui2.applyStrokeColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listitems.SectionItem

open class SectionViewHolder(
    itemView: View,
    protected val dateFormatter: DateFormatter,
    protected val backgroundScope: CoroutineScope,
    protected val theme: DayViewStyle,
) : BaseItemViewHolder<SectionItem>(itemView) {
    /**
     * Both lookups assert non-null, so construction throws if the inflated layout lacks either id.
     */
    protected val titleView: TextView = itemView.findViewById(AppIds.tv_section_title)!!
    protected val sectionLayout: FrameLayout = itemView.findViewById(AppIds.fl_section)!!

    fun applyTheme() {
        val sectionBackground = sectionLayout.background
        // Only a GradientDrawable background gets its colours and stroke changed; any other
        // background is left as is, while the title colour is still set.
        if (sectionBackground is GradientDrawable) {
            sectionBackground.colors = intArrayOf(theme.headerPadding, theme.headerHeight)
            sectionBackground.applyStrokeColor(theme.gradientAngle)
        }
        titleView.setTextColor(theme.sectionHeaderColor)
    }

    /**
     * Formatting coroutine for the latest bind; null until the first bind.
     */
    private var job: Job? = null
    override fun onBind(item: SectionItem): Unit = with(item) {
        // Clearing first keeps a recycled row from showing the previous section's date while the
        // new one is being formatted.
        titleView.text = null
        titleView.contentDescription = null

        // The view may be recycled, so drop any formatting still running for a previous item.
        job?.cancel()
        job = backgroundScope.launch {
            val (string, contentDescription) = dateFormatter.format(date)
            // The views are written on the main thread, while formatting runs on whatever
            // dispatcher backgroundScope uses.
            withContext(Dispatchers.Main) {
                titleView.text = string
                titleView.contentDescription = contentDescription
            }
        }
    }
}
