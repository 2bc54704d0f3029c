/*
 * Builds a new FeatureTheme on each call and loads it; the filter makes the Maybe complete empty
 * when the repository supplied no keys.
 */
package app.theme2

import app.theme.ThemeRepository
import io.reactivex.Maybe

/**
 * Theme loader.
 */
open class ThemeLoader(private val repo: ThemeRepository) {

    /**
     * Load a feature's theme.
     */
    open fun loadFeatureTheme(feature: String): Maybe<Theme> {
        return FeatureTheme(feature)
                .loadTheme(repo)
                .filter {
                    !it.isEmpty()
                }
    }
}
