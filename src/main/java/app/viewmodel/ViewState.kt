package app.viewmodel

/**
 * The state that a screen renders.
 */
interface ViewState
