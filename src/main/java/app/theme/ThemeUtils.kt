package app.theme

import android.content.Context
import android.content.res.ColorStateList
import android.widget.Button
import androidx.annotation.ColorInt
import com.google.android.material.textfield.TextInputLayout

/**
 * Applies a themed screen's colours to its standard views.
 */
object ThemeUtils {

    /** Fills the button with the given background colour. */
    @JvmStatic
    fun styleButton(button: Button, context: Context, @ColorInt backgroundColor: Int) {
        button.backgroundTintList = ColorStateList.valueOf(backgroundColor)
    }

    /** Colours the input layout's hint (primary colour when focused, text colour otherwise) and its box. */
    @JvmStatic
    fun tintInputLayout(layout: TextInputLayout, @ColorInt primaryColor: Int, @ColorInt textColor: Int) {
        val states = arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf())
        layout.defaultHintTextColor = ColorStateList(states, intArrayOf(primaryColor, textColor))
        layout.boxStrokeColor = primaryColor
    }
}
