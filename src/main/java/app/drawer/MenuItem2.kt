package app.drawer

/**
 * An entry of the navigation menu: a link (DrawerMenuItem) or a section (DrawerEntry).
 */
interface MenuItem2
