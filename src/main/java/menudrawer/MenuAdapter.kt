package menudrawer

import android.view.LayoutInflater
import android.view.ViewGroup
import app.drawer.DrawerEntry
import app.drawer.MenuItem2
import com.salesforce.dreamforce.R

/**
 * Makes the rows of the navigation menu.
 */
open class MenuAdapter {

    /** A section's header row for a section entry, a link row for any other entry. */
    open fun getItemViewType(item: MenuItem2): Int = if (item is DrawerEntry) TYPE_SECTION else TYPE_LINK

    open fun createViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        val layout = if (viewType == TYPE_SECTION) R.layout.menu_section_row else R.layout.menu_item_row
        return MenuItemViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    companion object {
        const val TYPE_SECTION = 0
        const val TYPE_LINK = 1
    }
}
