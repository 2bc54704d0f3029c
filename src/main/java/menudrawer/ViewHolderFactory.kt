package menudrawer

/**
 * Makes the views with which a screen shows in the navigation (drawer and tabs).
 */
interface ViewHolderFactory
