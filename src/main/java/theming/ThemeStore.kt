package theming

import app.theming.ThemeKey

/**
 * Keeps the theme values on the device.
 */
interface ThemeStore {
    fun saveValues(themes: Map<ThemeKey, String>)

    fun loadValues(feature: String): Map<ThemeKey, String>
}
