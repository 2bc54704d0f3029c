/*
 * Reads schedule settings from app settings keys and recomputes every value on each access, using
 * bundled defaults or false when a key is absent. Time zone handling depends on a hybrid setting.
 * When that setting is enabled and the pref_hybrid_at_home preference is false, the configured
 * default zone replaces the device zone.
 */
package schedule.config

import app.res.Settings
import app.schedule.di.ScheduleDefaults
import com.pritelor.core.model.ModelCache
import java.time.ZoneId

open class DefaultScheduleConfig : ScheduleConfig {

    override val timeZone: ZoneId
        get() = if (Settings.getBoolean("CONFIG_enable_hybrid_time_zone_setting", false) && !ModelCache().preferences.getBoolean("pref_hybrid_at_home", false)) {
            ZoneId.of(defaultTimeZoneId)
        } else {
            ZoneId.systemDefault()
        }

    override val pagesJson: String
        get() = Settings.requireString("CONFIG_schedule_v2_pages", ScheduleDefaults.PAGES)

    override val actionBarLayout: String
        get() = Settings.requireString("CONFIG_schedule_v2_action_bar_layout",
            ScheduleDefaults.ACTION_BAR_LAYOUT)

    override val isAgendaGapsVisible: Boolean
        get() = Settings.getBoolean("CONFIG_schedule_v2_agenda_gaps_visible", false)

    override val isAgendaForceLogin: Boolean
        get() = Settings.getBoolean("CONFIG_schedule_v2_agenda_force_login", false)

    override val isHideFilters: Boolean
        get() = Settings.getBoolean("CONFIG_schedule_v2_hide_filters", false)

    override val defaultTimeZoneId: String
        get() = Settings.requireString(
            "CONFIG_default_timezone",
            "UTC"
        )

    /**
     * True only under the same hybrid condition as timeZone, and only when the configured zone
     * also differs from the device zone. For example, a default of UTC on a device set to another
     * zone gives true.
     */
    override val isHybridTimeZoneActive: Boolean
        get() = Settings.getBoolean("CONFIG_enable_hybrid_time_zone_setting", false) && !ModelCache().preferences.getBoolean("pref_hybrid_at_home", false) && ZoneId.systemDefault() != ZoneId.of(defaultTimeZoneId)
}
