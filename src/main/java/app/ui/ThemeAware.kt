package app.ui

/**
 * Marks a screen that themes itself (the login screen) rather than taking the app's theme.
 */
interface ThemeAware
