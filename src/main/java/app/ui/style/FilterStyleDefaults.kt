/*
 * Supplies default filter styling. Every color and size is read from Theme once, in the
 * constructor, so later theme changes are not seen by an existing instance. Many fields go through
 * resolveColor: a theme color named after the resource wins, then a shared fallback (primary,
 * secondary, accent, dark or light gray), then the resource's own color. The public get methods
 * return fields directly. The drawable and color-list builders read colors through protected open
 * getters, which a subclass can override. Tinting goes through applyTint.
 */
package app.ui.style

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.schedule.di.AppIds
import app.schedule.di.ColorIds
import app.schedule.di.DrawableIds
import com.selbero.azimov.model.Theme

open class FilterStyleDefaults(context: Context) : FilterStyle {
    /**
     * Shared fallbacks for resolveColor; if one is null, resolveColor falls through to the
     * resource's own color.
     */
    private val primaryColor = Theme.getColorByName(context, "filters_primary_color", false)
    private val secondaryColor = Theme.getColorByName(context, "filters_secondary_color", false)
    private val accentColor = Theme.getColorByName(context, "filters_secondary_color", false)
    private val darkGrayColor = Theme.getColorByName(context, "filters_dark_gray", false)
    private val lightGrayColor = Theme.getColorByName(context, "filters_light_gray", false)
    /**
     * Fields set with Theme.getColor bypass resolveColor, so no named theme color or fallback can
     * replace them.
     */
    private val labelColor = Theme.getColor(context, ColorIds.filter_label_text)
    private val backgroundColor = resolveColor(context, ColorIds.filter_button_background, primaryColor)
    private val iconSize = Theme.getColor(context, ColorIds.filter_icon_size)
    private val selectedTextColor = resolveColor(context, ColorIds.filter_selected_text, secondaryColor)
    private val strokeWidth = Theme.getColor(context, ColorIds.filter_stroke_width)
    private val pressedColor = Theme.getColor(context, ColorIds.filter_pressed_color)
    private val tintColorLight = resolveColor(context, ColorIds.filter_tint_color_light, secondaryColor)
    private val disabledColor = Theme.getColor(context, ColorIds.filter_disabled_color)
    private val borderColor = resolveColor(context, ColorIds.filter_border_color, lightGrayColor)
    private val uncheckedTextColor = resolveColor(context, ColorIds.filter_unchecked_text, secondaryColor)
    private val layerColor = Theme.getColor(context, ColorIds.filter_layer_color)
    private val layerTint = resolveColor(context, ColorIds.filter_layer_tint, accentColor)
    private val strokeColor = Theme.getColor(context, ColorIds.filter_stroke_color)
    private val checkedStrokeColor = resolveColor(context, ColorIds.filter_checked_stroke_color, primaryColor)
    private val borderColorPressed = Theme.getColor(context, ColorIds.filter_border_color_pressed)
    private val accentStartColor = Theme.getColor(context, ColorIds.filter_accent_start_color)
    private val gradientEndColor = Theme.getColor(context, ColorIds.filter_gradient_end_color)
    private val iconTint = resolveColor(context, ColorIds.filter_icon_tint, primaryColor)
    private val tintBaseColor = resolveColor(context, ColorIds.filter_tint_base_color, secondaryColor)
    private val tintTopColor = Theme.getColor(context, ColorIds.filter_tint_top_color)
    private val checkedTextTint = resolveColor(context, ColorIds.filter_checked_text_tint, secondaryColor)
    private val uncheckedTextTint = resolveColor(context, ColorIds.filter_unchecked_text_tint, secondaryColor)
    private val strokeTint = resolveColor(context, ColorIds.filter_stroke_tint, secondaryColor)
    private val pressedTextTint = resolveColor(context, ColorIds.filter_pressed_text_tint, secondaryColor)
    private val gradientStart = resolveColor(context, ColorIds.filter_gradient_start, secondaryColor)
    private val checkedBorderTint = resolveColor(context, ColorIds.filter_checked_border_tint, darkGrayColor)
    private val fixedHeight = Theme.getColor(context, ColorIds.filter_fixed_height)

    /**
     * SRC_IN keeps the drawable's alpha and replaces its color, so transparent areas stay
     * transparent. API 29 and later use BlendModeColorFilter; older versions use the deprecated
     * PorterDuff overload.
     */
    fun applyTint(drawable: Drawable, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
        } else {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * The gradient starts with getGradientEnd() and ends with getAccentStart(). The cast throws if
     * the resource is missing or is not a GradientDrawable.
     */
    override fun createGradientDrawable(context: Context): Drawable {
        val drawable = ContextCompat.getDrawable(context, DrawableIds.filter_background_gradient) as GradientDrawable
        val gradientColors = intArrayOf(getGradientEnd(), getAccentStart())
        drawable.colors = gradientColors
        return drawable
    }

    /**
     * ColorStateList takes the first matching spec: a checked view gets getStrokeTint(). The
     * negated attribute matches any unchecked view, which gets getPressedTextTint().
     */
    override fun createTextColorList(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(getStrokeTint(), getPressedTextTint())
        )
    }

    /**
     * Checked gives getGradientStart(), and unchecked gives getCheckedBorderTint().
     */
    override fun createStrokeColorList(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(getGradientStart(), getCheckedBorderTint())
        )
    }

    override fun getBackgroundColor(): Int {
        return backgroundColor
    }

    override fun getBorderColor(): Int {
        return borderColor
    }

    /**
     * Returns null unless both the base and the overlay resources load. The first base only serves
     * the null check; the layer array calls createBaseDrawable again for a second tinted base. The
     * overlay is added last, so it draws on top.
     */
    override fun createLayeredBackground(context: Context): Drawable? {
        val base = createBaseDrawable(context)
        val overlay = ContextCompat.getDrawable(context, DrawableIds.filter_background_layered)
        overlay?.let { applyTint(it, getLayerTint()) }
        return if (base != null && overlay != null) {
            LayerDrawable(arrayOf(createBaseDrawable(context), overlay))
        } else {
            null
        }
    }

    /**
     * Returns null when the resource is missing; otherwise it is tinted with getLayerColor()
     * through applyTint.
     */
    override fun createBaseDrawable(context: Context): Drawable? {
        val base = ContextCompat.getDrawable(context, DrawableIds.filter_base) ?: return null
        applyTint(base, getLayerColor())
        return base
    }

    override fun getSelectedTextColor(): Int {
        return selectedTextColor
    }

    override fun getUncheckedTextColor(): Int {
        return uncheckedTextColor
    }

    override fun getIconSize(): Int {
        return iconSize
    }

    override fun getFixedHeight(): Int {
        return fixedHeight
    }

    /**
     * DrawableCompat.wrap makes setTint work on older API levels. The result is null only if the
     * icon resource or the wrap is null.
     */
    override fun createIconDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, DrawableIds.ic_clock)?.let { wrappedDrawable ->
            val mutableDrawable = DrawableCompat.wrap(wrappedDrawable)
            if (mutableDrawable != null) {
                DrawableCompat.setTint(mutableDrawable, getIconTint())
                mutableDrawable
            } else {
                null
            }
        }
    }

    /**
     * Loads the same layered resource twice and mutates each copy, so stroke and tint changes on
     * one do not reach the other. In the pressed copy, both the fill's 1 px stroke and the stroke
     * layer's tint use getBorderColorPressed(). In the default copy, the fill stroke uses
     * getCheckedStrokeColor() and the stroke tint uses getStrokeColor(). Layers that are missing
     * or of another type are skipped. If the resource is not a LayerDrawable, that state gets
     * null.
     */
    override fun createStateDrawable(context: Context): Drawable {
        val pressedDrawable = ContextCompat.getDrawable(context, DrawableIds.filter_background_states)?.mutate() as? LayerDrawable
        pressedDrawable?.findDrawableByLayerId(AppIds.fill_layer)?.let { fill ->
            (fill as? GradientDrawable)?.setStroke(1, getBorderColorPressed())
        }
        pressedDrawable?.findDrawableByLayerId(AppIds.stroke_layer)?.let { stroke ->
            applyTint(stroke, getBorderColorPressed())
        }
        val checkedDrawable = ContextCompat.getDrawable(context, DrawableIds.filter_background_states)?.mutate() as? LayerDrawable
        checkedDrawable?.findDrawableByLayerId(AppIds.fill_layer)?.let { fill ->
            (fill as? GradientDrawable)?.setStroke(1, getCheckedStrokeColor())
        }
        checkedDrawable?.findDrawableByLayerId(AppIds.stroke_layer)?.let { stroke ->
            applyTint(stroke, getStrokeColor())
        }
        // The empty state set matches every state, and StateListDrawable uses the first match, so
        // the pressed entry must be added first.
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            addState(intArrayOf(), checkedDrawable)
        }
    }

    override fun getPressedColor(): Int {
        return pressedColor
    }

    override fun getDisabledColor(): Int {
        return disabledColor
    }

    /**
     * Checked gives getCheckedTextTint(), and any other state gives getUncheckedTextTint().
     */
    override fun createIconTintList(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(getCheckedTextTint(), getUncheckedTextTint())
        )
    }

    /**
     * Either drawable is null if its resource is missing. The check drawable shows when checked;
     * the empty set, added last, covers every other state with the uncheck drawable.
     */
    override fun createCheckDrawable(context: Context): Drawable {
        val check = ContextCompat.getDrawable(context, DrawableIds.view_checked_tint)?.apply {
            setTint(getTintBaseColor())
        }
        val uncheck = ContextCompat.getDrawable(context, DrawableIds.view_unchecked_tint)?.apply {
            setTint(getTintTopColor())
        }
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked), check)
            addState(intArrayOf(), uncheck)
        }
    }

    override fun getTintColorLight(): Int {
        return tintColorLight
    }

    override fun getStrokeWidth(): Int {
        return strokeWidth
    }

    override fun getLabelColor(): Int {
        return labelColor
    }

    // A theme color named after the resource wins, then the fallback, then the resource's own color.
    protected fun resolveColor(context: Context, @ColorRes colorId: Int, fallbackColor: Int?): Int {
        // Example: for ColorIds.filter_border_color, a theme color with that resource's name is
        // tried first. If there is none, lightGrayColor is used. If that is null too, the
        // resource's own color is returned.
        val name = Theme.getResourceName(colorId)
        return Theme.getColorByName(context, name, false) ?: fallbackColor ?: Theme.getColor(context, colorId)
    }

    /**
     * The protected getters feed only the drawable and color-list builders. Overriding one leaves
     * the public get methods unchanged.
     */
    protected open fun getTintTopColor(): Int = tintTopColor

    protected open fun getTintBaseColor(): Int = tintBaseColor

    protected open fun getUncheckedTextTint(): Int = uncheckedTextTint

    protected open fun getCheckedTextTint(): Int = checkedTextTint

    protected open fun getPressedTextTint(): Int = pressedTextTint

    protected open fun getCheckedBorderTint(): Int = checkedBorderTint

    protected open fun getStrokeTint(): Int = strokeTint

    protected open fun getGradientStart(): Int = gradientStart

    protected open fun getLayerColor(): Int = layerColor

    protected open fun getLayerTint(): Int = layerTint

    protected open fun getIconTint(): Int = iconTint

    protected open fun getBorderColorPressed(): Int = borderColorPressed

    protected open fun getGradientEnd(): Int = gradientEndColor

    protected open fun getAccentStart(): Int = accentStartColor

    protected open fun getCheckedStrokeColor(): Int = checkedStrokeColor

    protected open fun getStrokeColor(): Int = strokeColor
}
