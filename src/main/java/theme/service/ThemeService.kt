package theme.service

import io.reactivex.Maybe

/**
 * Fetches a feature's theme values from the server, telling it the version hash already held.
 */
interface ThemeService {
    fun fetchThemes(feature: String, versionHash: String?): Maybe<ThemeResult>
}
