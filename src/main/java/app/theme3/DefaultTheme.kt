/*
 * Supplies theme values for a context, preferring values from the Theme builders and falling back
 * to packaged resources for the background and accent. The tablet flag is read once at
 * construction and picks the phone or tablet theme resource. Every other getter resolves again on
 * each access. Subclasses override themeResId and read isTablet.
 */
package app.theme3

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.res.BooleanResIds
import app.res.ColorResIds
import app.res.DrawableResIds
import app.res.IntegerRes
import app.res.ThemeResIds
import com.selbero.azimov.model.Theme

open class DefaultTheme(protected val context: Context) : ThemeConfig() {

    private val tablet: Boolean = context.resources.getBoolean(BooleanResIds.isTablet)

    /**
     * Built again on every read, so each caller gets its own Drawable.
     */
    override val background: Drawable
        get() = Theme.DrawableBuilder.of(context)
            .setDefaultResource(DrawableResIds.actionBarBackground)
            .build()
            //Fallback to default color
            ?: ColorDrawable(ContextCompat.getColor(context, ColorResIds.actionBarBackground))

    override val accentColor: Int
        get() = Theme.ColorBuilder.of(context)
            .setDefaultResource(ColorResIds.accent)
            .resolveColorOrDefault() //Retrieve theme color
            ?: ContextCompat.getColor(context, ColorResIds.accent) //Fallback to default color

    override val columnCount: Int
        get() = context.resources.getInteger(IntegerRes.columnCount)

    /**
     * Has no fallback, so null means no status bar color, and StatusBarThemer then leaves the bar
     * as it is.
     */
    override val statusBarColor: Int?
        get() = Theme.ColorBuilder.of(context)
            .setDefaultResource(ColorResIds.statusBar)
            .resolveColorOrDefault() //Retrieve theme color

    override val themeResId: Int
        get() = if (tablet) ThemeResIds.tabletTheme else ThemeResIds.phoneTheme

    /**
     * Exposes the cached flag to subclasses read-only.
     */
    protected val isTablet
        get() = tablet
}
