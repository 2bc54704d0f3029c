/*
 * Renders a TodayEmptyItem as one line of text, and supplies a factory that registers this holder
 * for that item type so the list can build it on demand.
 */
package app.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import binding.TextViewBinding
import actions.ActionModel
import actionview.ActionViewRecycler
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import listitems.ListItem
import schedule.sessionlist.BaseItemViewHolder
import schedule.sessionlist.DateFormatter
import schedule.sessionlist.ItemViewHolderFactory

class TodayEmptyViewHolder(parent: ViewGroup, private val binding: TextViewBinding = TextViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)) : BaseItemViewHolder<TodayEmptyItem>(binding.root) {

    override fun onBind(item: TodayEmptyItem) {
        binding.textView.text = item.title
    }

    class TodayEmptyAdapterFactory : ItemViewHolderFactory {

        private val typeList = listOf(TodayEmptyItem::class)
        /**
         * Ignores the formatter, action recycler, callback and scope; the holder only needs the
         * parent to inflate its text binding.
         */
        override fun createViewHolder(parent: ViewGroup, dateFormatter: DateFormatter, actionViewRecycler: ActionViewRecycler, onAction: ((ActionModel) -> Unit)?, backgroundScope: CoroutineScope) =
            TodayEmptyViewHolder(parent)

        override val viewHolderTypes: List<KClass<out ListItem>> = typeList
    }
}
