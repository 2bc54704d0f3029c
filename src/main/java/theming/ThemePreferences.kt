/*
 * Stores theme values and their version hash in one private preferences file: saveValues writes
 * each value under its key's text, loadValues rebuilds one feature's keys from four-part dotted
 * names, and the hash sits under its own entry.
 */
package theming

import android.content.Context
import app.theming.ThemeKey
import io.reactivex.Observable
import java.util.Optional

/**
 * Keeps the fetched theme values and their version hash in the app's preferences ("themes"); a
 * value is stored under its key's dotted name.
 */
class ThemePreferences(context: Context) : ThemeStore, ThemeVersionStore {

    private val preferences = context.getSharedPreferences("themes", Context.MODE_PRIVATE)

    override fun saveValues(themes: Map<ThemeKey, String>) {
        val editor = preferences.edit()
        themes.forEach { (key, value) -> editor.putString(key.toString(), value) }
        editor.apply()
    }

    override fun loadValues(feature: String): Map<ThemeKey, String> =
        preferences.all.mapNotNull { (name, value) ->
            val parts = name.split('.')
            // A name such as "feat.item.type.prop" passes only when its first part is the asked
            // feature; the version hash entry has no dots, so it gives one part and is skipped.
            if (parts.size == 4 && parts[0] == feature && value is String) {
                ThemeKey(parts[0], parts[1], parts[2], parts[3]) to value
            } else {
                null
            }
        }.toMap()

    /**
     * Reads at each subscription and gives an empty Optional until saveVersion has run.
     */
    override fun observeVersion(): Observable<Optional<String>> =
        Observable.fromCallable { Optional.ofNullable(preferences.getString(VERSION_HASH, null)) }

    override fun saveVersion(versionHash: String) {
        preferences.edit().putString(VERSION_HASH, versionHash).apply()
    }

    companion object {
        private const val VERSION_HASH = "version_hash"
    }
}
