package theming

/**
 * Applies one part of a theme [C] to a themeable object [T], such as an activity's action bar.
 */
interface Themer<T, C> {
    fun applyTheme(themeable: T, theme: C)
}
