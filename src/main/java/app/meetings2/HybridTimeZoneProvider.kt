package app.meetings2

import app.res.Settings
import com.pritelor.core.model.ModelCache
import java.time.ZoneId

open class HybridTimeZoneProvider : TimeZoneProvider {

    /**
     * The configured event zone applies only when the hybrid setting is on and the user is not at
     * home.
     */
    override fun getTimeZone(): ZoneId = if (Settings.getBoolean("CONFIG_enable_hybrid_time_zone_setting", false) &&
        !ModelCache().getPreferences().getBoolean("pref_hybrid_at_home", false)
    ) { // in person: use the configured event time zone
        // ZoneId.of throws DateTimeException for an unknown zone id.
        ZoneId.of(getDefaultTimeZone())
    } else { // hybrid disabled or attending from home
        ZoneId.systemDefault()
    }

    open fun getDefaultTimeZone(): String {
        return Settings.requireString("CONFIG_default_timezone", "UTC")
    }
}
