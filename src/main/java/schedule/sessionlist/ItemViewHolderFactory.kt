package schedule.sessionlist

import actions.ActionModel
import actionview.ActionViewRecycler
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import listitems.ListItem
import kotlin.reflect.KClass

/**
 * Makes the rows of a schedule page for the list item classes it names.
 */
interface ItemViewHolderFactory {
    val viewHolderTypes: List<KClass<out ListItem>>

    fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewRecycler,
        onAction: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): BaseItemViewHolder<out ListItem>
}
