/*
 * Binds one rich push message into a list row: an unread marker tinted from the theme, the title,
 * the description, and the relative sent time with its accessibility text. Tapping the row posts
 * navigation to that message. The child views are looked up once at construction, and a missing
 * view throws.
 */
package app.inbox.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.ui.ItemViewHolder
import app.events2.Nav
import app.inbox.presentation.RichPushMessage
import app.res.ResourceIds
import app.resources.ResourceProvider
import app.util.ReplaceInfoUtil

open class RichPushViewHolder(
    itemView: View,
    protected open val sentTimeFormatter: SentTimeFormatter,
    protected open val theme: ResourceProvider
) : ItemViewHolder<RichPushMessage>(itemView) {

    protected open val unreadIcon: ImageView = itemView.findViewById(ResourceIds.ivMessageUnread)!!
    protected open val titleView: TextView = itemView.findViewById(ResourceIds.tvMessageTitle)!!
    protected open val timeView: TextView = itemView.findViewById(ResourceIds.tvMessageTime)!!
    protected open val descriptionView: TextView = itemView.findViewById(ResourceIds.tvMessageDescription)!!

    override fun bind(item: RichPushMessage) {
        // INVISIBLE rather than GONE keeps the icon's space, so read and unread rows stay aligned.
        unreadIcon.visibility = if (item.isRead) View.INVISIBLE else View.VISIBLE
        unreadIcon.setColorFilter(theme.getResourceValue())
        titleView.text = item.title
        descriptionView.text = item.description
        // The current time is read at bind, so the time text stays as of the last bind until the
        // row is bound again.
        sentTimeFormatter.formatSentTime(item.sentTime, System.currentTimeMillis())
            .apply {
                timeView.text = text
                timeView.contentDescription = contentDescription
            }
        // The listener is replaced on every bind, so a recycled row opens the message it now
        // shows.
        itemView.setOnClickListener { view: View -> this.openMessage(item, view) }
    }

    private fun openMessage(item: RichPushMessage, view: View) {
        // The message id is carried as the navigation serial for the message route.
        val nav = Nav("/richpushmessage").apply {
            serial = item.id
        }
        ReplaceInfoUtil.postInfo(nav)
    }
}
