package app.actions

import android.content.Context
import app.res.R
import com.selbero.azimov.model.Theme

/**
 * The meetings' list item look: the label colour comes from the theme.
 */
open class ActionProviderImpl : ActionProvider {
    override fun labelColor(context: Context): Int = Theme.getColor(context, R.color.meetings_label_color)
}
