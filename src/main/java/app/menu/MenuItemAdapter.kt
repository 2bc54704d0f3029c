/*
 * Shows menu items in a RecyclerView. View types and holder creation are delegated to a factory,
 * and each holder is bound with a shared theme. One position may be marked selected. When a holder
 * is recycled, it is unbound and its click listener, clickability and tag are cleared.
 */
package app.menu

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.drawer.MenuItem2
import menudrawer.MenuAdapter
import menudrawer.MenuItemViewHolder

internal class MenuItemAdapter(private val theme: MenuTheme, private val factory: MenuAdapter) :
    RecyclerView.Adapter<MenuItemViewHolder>() {
    private var items: List<MenuItem2> = emptyList()
    private var selectedPosition = -1

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        holder.bind(items[position], theme)
        holder.itemView.isSelected = (position == selectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        return factory.createViewHolder(parent, viewType)
    }

    override fun onViewRecycled(holder: MenuItemViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()

        val itemView: View = holder.itemView
        itemView.setOnClickListener(null)
        itemView.isClickable = false
        itemView.tag = null
    }

    fun setItems(items: List<MenuItem2>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Does not notify the adapter, so the new position appears only on the next bind; callers set
     * it before setItems.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return factory.getItemViewType(items[position])
    }
}
