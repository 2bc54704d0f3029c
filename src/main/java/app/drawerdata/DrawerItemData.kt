package app.drawerdata

import android.net.Uri

/**
 * One link of the drawer menu as the event data holds it: its id, icon, title, target and
 * options (JSON text), and its place in the menu.
 */
data class DrawerItemData(
    val id: Int,
    val icon: String,
    val title: String,
    val url: Uri,
    val optionsJson: String,
    val index: Int
)
