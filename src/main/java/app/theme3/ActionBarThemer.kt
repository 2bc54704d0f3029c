/*
 * Sets the action bar background from the theme; an activity without a support action bar is left
 * unchanged.
 */
package app.theme3

import androidx.appcompat.app.AppCompatActivity
import theming.Themer

class ActionBarThemer : Themer<AppCompatActivity, ThemeConfig> {

    override fun applyTheme(themeable: AppCompatActivity, theme: ThemeConfig) {
        val actionBar = themeable.supportActionBar
        actionBar?.setBackgroundDrawable(theme.background)
    }
}
