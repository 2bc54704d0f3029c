/*
 * Chooses the image theme source for a feature. A null feature name gets a plain
 * ResourceThemeSource, while a named feature gets its loaded Theme wrapped in a
 * DelegatingThemeSource.
 */
package app.image.theme

import app.theme2.ThemeLoader
import app.theme2.Theme
import io.reactivex.Maybe
import io.reactivex.Observable

open class ThemeRepositoryImpl(private val themeForFeatureUseCase: ThemeLoader) : ThemeRepository {

    private fun Theme.toImageTheme(): ImageThemeSource {
        return DelegatingThemeSource(this)
    }

    open fun defaultTheme(): Observable<ImageThemeSource> {
        return Observable.just(ResourceThemeSource())
    }

    /**
     * When the loader completes empty, a ResourceThemeSource is emitted instead. Loader errors
     * pass through unchanged.
     */
    open fun themeForFeature(featureName: String): Observable<ImageThemeSource> {
        return themeForFeatureUseCase.loadFeatureTheme(featureName)
            .map { it.toImageTheme() }
            // Fall back to the resource theme
            .switchIfEmpty(Maybe.just(ResourceThemeSource()))
            .toObservable()
    }

    override fun getThemeForFeature(featureName: String?): Observable<ImageThemeSource> {
        return if (featureName != null) {
            themeForFeature(featureName)
        } else {
            defaultTheme()
        }
    }
}
