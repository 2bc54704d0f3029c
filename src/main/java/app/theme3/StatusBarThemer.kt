/*
 * Colors the window status bar only when the colorStatusBar resource is true and the theme
 * supplies a color; otherwise the current color stays.
 */
package app.theme3

import androidx.appcompat.app.AppCompatActivity
import app.res.BooleanResIds
import theming.Themer

class StatusBarThemer : Themer<AppCompatActivity, ThemeConfig> {

    override fun applyTheme(themeable: AppCompatActivity, theme: ThemeConfig) {
        if (themeable.resources.getBoolean(BooleanResIds.colorStatusBar)) {
            val statusBarColor = theme.statusBarColor
            if (statusBarColor != null) {
                themeable.window.statusBarColor = statusBarColor
            }
        }
    }
}
