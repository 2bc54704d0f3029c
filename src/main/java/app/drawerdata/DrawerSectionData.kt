package app.drawerdata

/**
 * One section of the drawer menu as the event data holds it.
 */
data class DrawerSectionData(
    val id: Int,
    val title: String,
    val pinned: Boolean
)
