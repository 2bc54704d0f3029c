/*
 * Creates meeting list rows: inflates the meeting layout, wraps it in a MeetingViewHolder with the
 * caller's date formatter and background scope plus this factory's text and theme providers, and
 * applies theme colors before returning it.
 */
package app.meeting.view

import android.view.LayoutInflater
import android.view.ViewGroup
import app.meetings2.R
import app.text.TextProvider
import meetingitem.MeetingItemViewModel
import actions.ActionModel
import app.actions.ActionProvider
import actionview.ActionViewRecycler
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass
import listitems.ListItem
import schedule.sessionlist.BaseItemViewHolder
import schedule.sessionlist.DateFormatter
import schedule.sessionlist.ItemViewHolderFactory

/**
 * Factory implementation which creates instances of class [MeetingViewHolder] from a specific layout item.
 */
class MeetingViewHolderFactory(private val semantics: TextProvider, private val theme: ActionProvider) : ItemViewHolderFactory {

    /**
     * Model types supported by this view holder.
     */
    override val viewHolderTypes: List<KClass<MeetingItemViewModel>> = listOf(MeetingItemViewModel::class)

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewRecycler,
        onAction: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): BaseItemViewHolder<out ListItem> {
        // Passing false for attachToRoot uses the parent only for layout parameters and leaves
        // attaching the view to the caller.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_meeting, parent, false)
        val holder = MeetingViewHolder(view, dateFormatter, backgroundScope, semantics, theme)
        // The label color is set once at creation, since bind never reapplies it.
        holder.bindTheme()
        return holder
    }
}
