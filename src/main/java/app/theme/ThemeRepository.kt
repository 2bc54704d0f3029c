package app.theme

import app.theming.ThemeKey
import lt.m_2
import theme.service.ThemeResult
import theme.service.ThemeService
import theming.ThemeStore
import theming.ThemeVersionStore

open class ThemeRepository(
    private val themeService: ThemeService,
    private val themeCache: ThemeStore,
    private val versionHashPersistence: ThemeVersionStore,
) {
    /**
     * Emits the feature's themes. Remote results refresh the cache and version; other results fall
     * back to cached themes.
     */
    open fun observeFeatureThemes(feature: String): m_2<Map<ThemeKey, String>> {
        return versionHashPersistence
            .observeVersion()
            .y()
            .l {
                themeService.fetchThemes(feature, it.getOrNull())
            }
            .B(ou.a_2.c())
            .p { result ->
                if (result is ThemeResult.Remote) {
                    themeCache.saveValues(result.themes)
                    // Saved after the themes, so the stored hash does not run ahead of the cached
                    // themes.
                    versionHashPersistence.saveVersion(result.versionHash)
                    result.themes
                } else {
                    // Non-remote results are served from the local cache for this feature.
                    themeCache.loadValues(feature)
                }
            }
            .x(themeCache.loadValues(feature))
            .D(m_2.o(themeCache.loadValues(feature)))
            .k { it.isNotEmpty() }
    }
}
