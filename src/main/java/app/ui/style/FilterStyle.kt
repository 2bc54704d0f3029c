/*
 * Declares the colors, sizes and drawables that style a filter control. Drawable builders take a
 * Context. Color-list builders and the get methods take none and return ColorStateLists or plain
 * Int values.
 */
package app.ui.style

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

interface FilterStyle {
    fun createGradientDrawable(context: Context): Drawable
    fun createTextColorList(): ColorStateList
    fun createStrokeColorList(): ColorStateList
    fun getBackgroundColor(): Int
    fun getBorderColor(): Int
    fun createLayeredBackground(context: Context): Drawable?
    fun createBaseDrawable(context: Context): Drawable?
    fun getSelectedTextColor(): Int
    fun getUncheckedTextColor(): Int
    /**
     * Sizes and heights are plain Ints like the colors; the interface fixes no unit.
     */
    fun getIconSize(): Int
    fun getFixedHeight(): Int
    fun createIconDrawable(context: Context): Drawable?
    fun createStateDrawable(context: Context): Drawable
    fun getPressedColor(): Int
    fun getDisabledColor(): Int
    fun createIconTintList(): ColorStateList
    fun createCheckDrawable(context: Context): Drawable
    fun getTintColorLight(): Int
    fun getStrokeWidth(): Int
    fun getLabelColor(): Int
}
