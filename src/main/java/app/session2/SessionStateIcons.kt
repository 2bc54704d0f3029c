/*
 * Supplies the registered and waitlisted session badge drawables, building a new one from the
 * theme by name on every read, or returning null when SessionConfig turns that image off.
 */
package app.session2

import android.graphics.drawable.Drawable
import com.selbero.azimov.model.Theme

internal open class SessionStateIcons(private val config: SessionConfig) {
    open val registeredDrawable: Drawable?
        get() = if (config.showRegisteredImage)
            Theme.DrawableBuilder.ofName("session_state_registered").build()
        else
            null

    open val waitlistedDrawable: Drawable?
        get() = if (config.showWaitlistedImage)
            Theme.DrawableBuilder.ofName("session_state_waitlisted").build()
        else
            null
}
