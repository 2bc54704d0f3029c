package app.viewmodel

/**
 * An intent that a screen dispatches to its view model.
 */
interface ViewIntent
