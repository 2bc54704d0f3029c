/*
 * Supplies RichPushStrings values from Settings and string resources, reading them again on every
 * access, so a changed setting takes effect without rebuilding the config.
 */
package app.jallavel

import app.res.Settings
import app.richpush.RichPushStrings
import app.res.StringRes
import com.selbero.azimov.Controller
import java.util.Locale

class JallaVelConfig : RichPushStrings() {

    override val timeoutMillis: Long get() = Settings.getLong("CONFIG_urban_airship_geo_push_min_seconds", 180L)
    override val scale: Float get() = Settings.getFloat("CONFIG_urban_airship_geo_push_min_distance", 150f)
    override val iconName: String get() = Settings.requireString("CONFIG_urban_airship_geo_push_accuracy", "balanced").lowercase(Locale.getDefault())
    /**
     * True only when both the app secret and app key string resources are non-blank; they are read
     * through the application context on each call.
     */
    override val isVisible: Boolean get() {
        val context = Controller.getAppContext()
        return !context.getString(StringRes.notification_app_secret).isBlank() && !context.getString(StringRes.notification_app_key).isBlank()
    }

    override val isCompact: Boolean get() = Settings.getBoolean("CONFIG_urban_airship_geo_push_enabled", false)
}
