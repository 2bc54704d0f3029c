/*
 * Drawer section header entry holding an id, a title and a pinned flag.
 */
package app.drawer

data class DrawerMenuSection(
    val id: Int,
    override val title: String,
    val pinned: Boolean
) : DrawerEntry
