package theming

import io.reactivex.Observable
import java.util.Optional

/**
 * Keeps the version hash of the stored theme values; empty until a first fetch is saved.
 */
interface ThemeVersionStore {
    fun observeVersion(): Observable<Optional<String>>

    fun saveVersion(versionHash: String)
}
