/*
 * Supplies the theme color that Theme.getColor resolves from the context as the resource value.
 */
package app.resources

import android.content.Context
import app.res.ColorResIds
import com.selbero.azimov.model.Theme

class ContextResourceProvider constructor(private val context: Context) : ResourceProvider {
    override fun getResourceValue(): Int = Theme.getColor(context, ColorResIds.themeColor)
}
