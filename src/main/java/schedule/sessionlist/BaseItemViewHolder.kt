package schedule.sessionlist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of a schedule page that shows one list item of type T.
 */
abstract class BaseItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** Shows the item. */
    open fun bind(item: T) {
        onBind(item)
    }

    /** What bind does unless a row overrides bind itself. */
    open fun onBind(item: T) {
    }

    /** Shows the changed fields (payloads) of the item; the whole item unless overridden. */
    open fun partialBind(item: T, payloads: List<Any>) {
        bind(item)
    }
}
