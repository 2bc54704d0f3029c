/*
 * Holds one feature's theme values in a map that loadTheme fills from the repository; reads return
 * null for missing keys.
 */
package app.theme2

import app.theme.ThemeRepository
import app.theming.ThemeKey
import io.reactivex.Maybe

/**
 * Theme for a feature.
 */
class FeatureTheme(private val feature: String) : Theme {

    private val values = mutableMapOf<ThemeKey, Any>()

    /**
     * Get the value.
     */
    override fun <T> getValue(themeKey: ThemeKey): T? {
        // T is erased at runtime, so a value of the wrong type is not caught here and can fail
        // later where the caller uses it.
        @Suppress("UNCHECKED_CAST")
        return values[themeKey] as? T
    }

    /**
     * Has key.
     */
    override fun hasKey(themeKey: ThemeKey): Boolean {
        return values.containsKey(themeKey)
    }

    /**
     * Load the theme.
     */
    fun loadTheme(repo: ThemeRepository): Maybe<Theme> {
        return repo.observeFeatureThemes(feature)
                .map {
                    // Values are merged, so repeated loads keep older keys and overwrite matching
                    // ones.
                    values.putAll(it)
                    this
                }
    }

    override fun isEmpty(): Boolean {
        return values.isEmpty()
    }
}
