/*
 * Builds section header holders. It inflates the section layout without attaching it to the
 * parent, wraps it in a SectionViewHolder that shares the caller's date formatter and background
 * scope, and applies the factory's single theme once per created holder.
 */
package schedule.sessionlist

import android.view.LayoutInflater
import android.view.ViewGroup
import app.schedule.di.AppLayouts
import app.schedule.style.DayViewStyle
import actions.ActionModel
import actionview.ActionViewRecycler
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass
import listitems.ListItem
import listitems.SectionItem
import listitems.SessionItem
import listitems.TimeSlotItem

class SectionViewHolderFactory(
    private val theme: DayViewStyle,
) : ItemViewHolderFactory {
    /**
     * Item classes reported through viewHolderTypes.
     */
    private val classes = listOf(
        SessionItem::class,
        TimeSlotItem::class,
    )

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewRecycler,
        onAction: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope,
    ): BaseItemViewHolder<out ListItem> =
        LayoutInflater.from(parent.context)
            .inflate(AppLayouts.item_section, parent, false)
            .run {
                // The theme is applied here, not in onBind, because it comes from the factory and
                // is the same for every item.
                SectionViewHolder(this, dateFormatter, backgroundScope, theme).apply {
                    applyTheme()
                }
            }

    override val viewHolderTypes: List<KClass<out SectionItem>> = classes
}
