/*
 * Loads a feature's themes by fetching them remotely with the stored version hash, with the local
 * cache as fallback. A remote result updates the cache and the version. A non-remote result, an
 * error or an empty upstream yields the cached map, and an empty map ends as an empty Maybe.
 */
package app.theme

import app.theming.ThemeKey
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import theme.service.ThemeResult
import theme.service.ThemeService
import theming.ThemeStore
import theming.ThemeVersionStore
import kotlin.jvm.optionals.getOrNull

open class ThemeRepository(
    private val themeService: ThemeService,
    private val themeCache: ThemeStore,
    private val versionHashPersistence: ThemeVersionStore,
) {
    /**
     * The cache fallbacks are read when this method is called, not when the error or emptiness
     * occurs.
     */
    open fun observeFeatureThemes(feature: String): Maybe<Map<ThemeKey, String>> {
        return versionHashPersistence
            .observeVersion()
            .firstElement()
            .flatMap {
                // A missing stored version is passed as null.
                themeService.fetchThemes(feature, it.getOrNull())
            }
            .subscribeOn(Schedulers.io())
            .map { result ->
                if (result is ThemeResult.Remote) {
                    themeCache.saveValues(result.themes)
                    versionHashPersistence.saveVersion(result.versionHash)
                    result.themes
                } else {
                    themeCache.loadValues(feature)
                }
            }
            .onErrorReturnItem(themeCache.loadValues(feature))
            .switchIfEmpty(Maybe.just(themeCache.loadValues(feature)))
            .filter { it.isNotEmpty() }
    }
}
