/*
 * Binds a navigation-menu row to an entry and a theme. A link gets the theme's text style, an
 * optional icon, its nav target as the view tag, and a click that posts that target. A section
 * gets only the header text style. unbind drops the icon image.
 */
package menudrawer

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.drawer.DrawerEntry
import app.drawer.DrawerMenuItem
import app.drawer.MenuItem2
import app.menu.MenuTheme
import app.util.ReplaceInfoUtil
import com.salesforce.dreamforce.R
import com.selbero.azimov.model.Theme

/**
 * A row of the navigation menu: a section's header, or a link that opens its target when tapped.
 */
open class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The title view is required, so a row layout without it throws when the holder is made.
     */
    private val titleView: TextView = itemView.findViewById(R.id.menu_item_title)!!
    private val iconView: ImageView? = itemView.findViewById(R.id.menu_item_icon)

    open fun bind(item: MenuItem2, theme: MenuTheme) {
        when (item) {
            is DrawerMenuItem -> {
                showTitle(item.title, theme.textColor, theme.textSize, theme.textUppercase)
                iconView?.visibility = if (theme.hideImage) View.GONE else View.VISIBLE
                // Hidden images also get a null drawable, so a recycled row shows no old icon.
                iconView?.setImageDrawable(if (theme.hideImage) null else Theme.getDrawable(item.icon, true))
                itemView.tag = item.nav
                itemView.setOnClickListener { ReplaceInfoUtil.postInfo(item.nav) }
            }
            is DrawerEntry -> showTitle(item.title, theme.headerTextColor, theme.headerTextSize, theme.headerTextUppercase)
        }
    }

    open fun unbind() {
        iconView?.setImageDrawable(null)
    }

    private fun showTitle(title: String, color: Int, size: Float, uppercase: Boolean) {
        titleView.text = if (uppercase) title.uppercase() else title
        titleView.setTextColor(color)
        titleView.textSize = size
    }
}
