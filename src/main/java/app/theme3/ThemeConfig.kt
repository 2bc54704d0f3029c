package app.theme3

import android.graphics.drawable.Drawable

/**
 * The theme of an activity: its theme resource, action bar background, accent and status bar
 * colours, and column count.
 */
abstract class ThemeConfig {
    abstract val themeResId: Int
    abstract val background: Drawable
    abstract val accentColor: Int
    abstract val statusBarColor: Int?
    abstract val columnCount: Int
}
