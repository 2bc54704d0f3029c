/*
 * List adapter for rich push messages. It inflates one item layout per holder and hands each
 * holder the shared time formatter and theme provider. Its diff callback lets list updates match
 * messages by id.
 */
package app.inbox.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import app.core.ui.ItemListAdapter
import app.inbox.presentation.RichPushMessage
import app.res.LayoutIds
import app.resources.ResourceProvider

open class RichPushAdapter(
    protected open val sentTimeFormatter: SentTimeFormatter,
    protected open val theme: ResourceProvider
) : ItemListAdapter<RichPushMessage>() {

    override fun createDiffCallback(
        oldList: List<RichPushMessage>,
        newList: List<RichPushMessage>
    ): DiffUtil.Callback = DiffCallback(oldList, newList)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RichPushViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = inflater.inflate(LayoutIds.richPushItem, parent, false)
        return RichPushViewHolder(view, sentTimeFormatter, theme)
    }

    protected open class DiffCallback(
        oldList: List<RichPushMessage>,
        newList: List<RichPushMessage>
    ) : ItemListAdapter.DiffCallback<RichPushMessage>(oldList, newList) {

        /**
         * Two messages count as the same item when their ids are equal, even if their title or
         * read state differ.
         */
        override fun areItemsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean = oldList[oldItemPosition].id == newList[newItemPosition].id
    }
}
