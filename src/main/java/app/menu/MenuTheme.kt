/*
 * Reads menu drawer styling from the theme once, at construction: colour, size and uppercase flag
 * for item text and for headers, a divider drawable, and whether to hide images. Each uppercase
 * flag is true only when the themed integer equals 1. Values do not change afterwards, so a new
 * instance is needed to pick up theme changes.
 */
package app.menu

import android.content.Context
import android.graphics.drawable.Drawable
import app.R
import com.selbero.azimov.model.Theme

class MenuTheme(context: Context) {
    val textColor: Int = Theme.getColor(context, R.color.menudrawer_text)
    val textSize: Float = Theme.getDimenWithDefault("menudrawer_textSize", R.dimen.menudrawer_text_size)
    val textUppercase: Boolean = Theme.getIntWithDefault("menudrawer_textUppercase", R.integer.menudrawer_text_uppercase) == 1

    val headerTextColor = Theme.getColor(context, R.color.menudrawer_header_text)
    val headerTextSize = Theme.getDimenWithDefault("menudrawer_header_textSize", R.dimen.menudrawer_header_text_size)
    val headerTextUppercase = Theme.getIntWithDefault("menudrawer_header_textUppercase", R.integer.menudrawer_header_text_uppercase) == 1

    val background: Drawable? = Theme.DrawableBuilder.of(context)
        .setDefaultResource(R.color.menudrawer_divider)
        .build()
    val hideImage: Boolean = Theme.getBoolean("side_menu_hide_image", context.resources.getBoolean(R.bool.side_menu_hide_image))
}
