package theme.service

import app.theming.ThemeKey

/**
 * What a theme fetch gives.
 */
sealed class ThemeResult {
    /**
     * Fresh values from the server, with the version hash that they belong to.
     */
    data class Remote(val themes: Map<ThemeKey, String>, val versionHash: String) : ThemeResult()
}
