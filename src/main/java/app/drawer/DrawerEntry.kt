/*
 * Sealed MenuItem2 subtype that carries a title, implemented here by DrawerMenuSection.
 */
package app.drawer

sealed interface DrawerEntry : MenuItem2 {
    val title: String
}
