/*
 * Converts stored drawer records into menu entries. Items become DrawerMenuItem with a Nav built
 * from the item URL, and sections become DrawerMenuSection.
 */
package app.drawer

import app.events2.Nav
import app.extensions.toJsonObject
import app.uri.UriParams
import app.drawerdata.DrawerItemData
import app.drawerdata.DrawerSectionData

open class DrawerMenuMapper {

    open fun toMenuItem(item: DrawerItemData): MenuItem2 {
        // The options JSON is parsed once, and that one object is both copied into the Nav and
        // kept as the item's options.
        val options = item.optionsJson.toJsonObject()


        return DrawerMenuItem(
            id = item.id,
            icon = item.icon,
            title = item.title,
            nav = Nav(item.url).apply {
                menuId = item.id
                menuText = item.title

                // Copy the item options onto the nav as well
                putAll(options)
            },
            options = options,
            index = item.index,
            query = UriParams.getQueryParameters(item.url)
        )
    }

    open fun toMenuSection(section: DrawerSectionData): DrawerEntry {
        return DrawerMenuSection(
            id = section.id,
            title = section.title,
            pinned = section.pinned
        )
    }
}
