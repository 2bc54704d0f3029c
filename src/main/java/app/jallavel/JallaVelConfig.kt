package app.jallavel

import app.res.Settings
import app.res.StringRes
import com.selbero.azimov.Controller
import java.util.Locale

class JallaVelConfig : JallaVelOptions() {

    /**
     * Defaults to 180 when the setting is missing.
     */
    override fun getTimeoutMillis(): Long = Settings.getLong("CONFIG_urban_airship_geo_push_min_seconds", 180L)
    override fun getScale(): Float = Settings.getFloat("CONFIG_urban_airship_geo_push_min_distance", 150f)
    /**
     * Lowercased with the default locale; defaults to "balanced".
     */
    override fun getIconName(): String = Settings.requireString("CONFIG_urban_airship_geo_push_accuracy", "balanced").toLowerCase(Locale.getDefault())
    override fun isVisible(): Boolean {
        val context = Controller.getAppContext()
        // Visible only when both the notification app secret and key are non-blank.
        return !context.getString(StringRes.notification_app_secret).isBlank() && !context.getString(StringRes.notification_app_key).isBlank()
    }

    override fun isCompact(): Boolean = Settings.getBoolean("CONFIG_urban_airship_geo_push_enabled", false)
}
