/*
 * Base row holder: wraps one row view, and each subclass fills it from one item.
 */
package app.core.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ItemViewHolder<VM> : RecyclerView.ViewHolder {
    constructor(itemView: View) : super(itemView)

    abstract fun bind(item: VM)
}
