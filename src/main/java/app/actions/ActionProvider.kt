package app.actions

/**
 * The actions a feature offers on its list items.
 */
interface ActionProvider
