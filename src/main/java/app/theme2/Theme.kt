package app.theme2

import app.theming.ThemeKey

/**
 * Theme interface.
 */
interface Theme {

    /**
     * Get the value.
     */
    fun <T> getValue(themeKey: ThemeKey): T?

    /**
     * Has the theme key.
     */
    fun hasKey(themeKey: ThemeKey): Boolean

    /**
     * Is it empty.
     */
    fun isEmpty(): Boolean
}
