/*
 * DefaultTheme that swaps in the secondary phone or tablet theme resource and keeps every other
 * inherited value.
 */
package app.theme3

import androidx.appcompat.app.AppCompatActivity
import app.res.ThemeResIds

class AltSecondaryTheme(activity: AppCompatActivity) : DefaultTheme(activity) {
    override val themeResId: Int
        get() = if (isTablet) ThemeResIds.secondaryTabletTheme else ThemeResIds.secondaryPhoneTheme
}
