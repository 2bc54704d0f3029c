package app.image.theme

import io.reactivex.Observable

/**
 * Provides theme sources for features.
 */
interface ThemeRepository {

    /**
     * Get the theme source for a feature.
     */
    fun getThemeForFeature(featureName: String?): Observable<ImageThemeSource>
}
