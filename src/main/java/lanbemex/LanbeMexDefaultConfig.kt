/*
 * Supplies LanbeMexConfig values from Settings. Custom getters read the value again on every
 * access, so nothing is cached here and a changed setting shows up on the next read. Flags and
 * numbers use CONFIG_ keys with a literal second argument. Every String property except
 * levelPlaceholder passes a SEMANTICS_ key and a string resource id to Settings.requireString. The
 * two level formatters pick one of three templates by the level's sign and substitute a number
 * through replaceLevelPlaceholder. Open members let a subclass swap the token, the templates, the
 * floor offset or the substitution logic without touching the formatters.
 */
package lanbemex

import app.res.Settings
import kotlin.math.abs

open class LanbeMexDefaultConfig : LanbeMexConfig {

    override val isNavigationEnabled: Boolean
        get() = Settings.getBoolean(
            "CONFIG_lanbemex_enable_navigation",
            true
        )

    /**
     * Uses its own key, separate from the beacon and GPS variants further down
     * (find_my_location_with_beacon and find_my_location_with_gps). This class reads each of the
     * three independently and combines none of them.
     */
    override val isFindMyLocationEnabled: Boolean
        get() = Settings.getBoolean(
            "CONFIG_lanbemex_find_my_location",
            false
        )

    override val locationDeniedServiceText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_location_error_service_denied",
            R.string.lanbemex_location_error_service_denied
        )

    /**
     * Read with getDouble, unlike the Long and Int settings, so a fractional value such as the 1.5
     * passed here can be represented.
     */
    override val zoomRadiusMultiplier: Double
        get() = Settings.getDouble(
            "CONFIG_lanbemex_zoom_radius_multiplier",
            1.5
        )

    override val stairsUpText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_navigation_direction_stairs_up",
            R.string.lanbemex_navigation_direction_stairs_up
        )

    /**
     * Distinct from isGpsLocationEnabled: this reads the use_gps_for_navigation key, and that one
     * reads find_my_location_with_gps.
     */
    override val isGpsForNavigationEnabled: Boolean
        get() = Settings.getBoolean(
            "CONFIG_lanbemex_use_gps_for_navigation",
            false
        )

    override val noVenuesTitle: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_no_venues_title",
            R.string.lanbemex_empty_view_no_venues_title
        )

    override val isMetricSystem: Boolean
        get() = Settings.getBoolean(
            "CONFIG_lanbemex_use_metric_system",
            true
        )

    override val locationServiceDisabledText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_location_error_service_disabled",
            R.string.lanbemex_location_error_service_disabled
        )

    override val arrivedText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_navigation_direction_arrived",
            R.string.lanbemex_navigation_direction_arrived
        )

    override val noVenuesBody: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_no_venues_body",
            R.string.lanbemex_empty_view_no_venues_body
        )

    override val locationAlertDisabledText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_location_error_alert_disabled",
            R.string.lanbemex_location_error_alert_disabled
        )

    /**
     * lastLocationExpiry, gpsFallbackPeriod and findMeFrequency are Longs read with getLong. The
     * unit each one stands for is decided by the code that consumes it, not here.
     */
    override val lastLocationExpiry: Long
        get() = Settings.getLong(
            "CONFIG_lanbemex_last_location_expiry",
            30
        )

    override val isLogoShown: Boolean
        get() = Settings.getBoolean(
            "CONFIG_lanbemex_show_logo",
            false
        )

    override val genericEmptyBody: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_generic_body",
            R.string.lanbemex_empty_view_generic_body
        )

    override val elevatorUpText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_navigation_direction_elevator_up",
            R.string.lanbemex_navigation_direction_elevator_up
        )

    override val connectionFailedCallToAction: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_connection_failed_call_to_action",
            R.string.lanbemex_empty_view_connection_failed_call_to_action
        )

    override val genericCallToAction: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_generic_call_to_action",
            R.string.lanbemex_empty_view_generic_call_to_action
        )

    override val connectionFailedTitle: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_connection_failed_title",
            R.string.lanbemex_empty_view_connection_failed_title
        )

    override val isCenterButtonEnabled: Boolean
        get() = Settings.getBoolean(
            "CONFIG_lanbemex_enable_center_button",
            true
        )

    override val noInternetTitle: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_no_internet_title",
            R.string.lanbemex_empty_view_no_internet_title
        )

    override val unsupportedText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_location_error_unsupported",
            R.string.lanbemex_location_error_unsupported
        )

    /**
     * The beacon and GPS location flags are independent getters. Both may read true at once, since
     * nothing here makes them exclusive.
     */
    override val isBeaconLocationEnabled: Boolean
        get() = Settings.getBoolean(
            "CONFIG_lanbemex_find_my_location_with_beacon",
            false
        )

    override val walkStraightText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_navigation_direction_walk_straight",
            R.string.lanbemex_navigation_direction_walk_straight
        )

    override val noBeaconLocationText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_navigation_error_no_beacon_location_available",
            R.string.lanbemex_navigation_error_no_beacon_location_available
        )

    override val turnLeftText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_navigation_direction_turn_left",
            R.string.lanbemex_navigation_direction_turn_left
        )

    /**
     * Chooses the template by sign. Negative levels use undergroundSymbol with the absolute value,
     * zero uses groundSymbol with 0, and positive levels use floorSymbol shifted by
     * firstFloorOffset. With the offset at 1, level -2 substitutes 2, level 0 substitutes 0 and
     * level 3 substitutes 4.
     */
    override fun formatLevelSymbol(level: Int): String {
        return if (level < 0) {
            replaceLevelPlaceholder(undergroundSymbol, abs(level))
        } else if (level == 0) {
            replaceLevelPlaceholder(groundSymbol, level)
        } else {
            replaceLevelPlaceholder(floorSymbol, level + firstFloorOffset)
        }
    }

    /**
     * Uses the same branching as formatLevelSymbol, but over the label templates. For any level,
     * both formatters substitute the same number.
     */
    override fun formatLevelLabel(level: Int): String {
        return if (level < 0) {
            replaceLevelPlaceholder(undergroundLabel, abs(level))
        } else if (level == 0) {
            replaceLevelPlaceholder(groundLabel, level)
        } else {
            replaceLevelPlaceholder(floorLabel, level + firstFloorOffset)
        }
    }

    /**
     * String.replace swaps every literal occurrence of the token, with no regex. A template that
     * holds the token twice gets the number twice, and one without the token comes back unchanged.
     * Both formatters go through here, so overriding this changes symbols and labels together.
     */
    open fun replaceLevelPlaceholder(string: String, number: Int): String {
        return string.replace(levelPlaceholder, number.toString())
    }

    override val noInternetLocationText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_location_error_no_internet",
            R.string.lanbemex_location_error_no_internet
        )

    override val findMeTitle: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_map_find_me_title",
            R.string.lanbemex_map_find_me_title
        )

    override val noInternetBody: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_no_internet_body",
            R.string.lanbemex_empty_view_no_internet_body
        )

    override val bluetoothDisabledText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_location_error_bluetooth_disabled",
            R.string.lanbemex_location_error_bluetooth_disabled
        )

    override val stairsDownText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_navigation_direction_stairs_down",
            R.string.lanbemex_navigation_direction_stairs_down
        )

    override val isGpsLocationEnabled: Boolean
        get() = Settings.getBoolean(
            "CONFIG_lanbemex_find_my_location_with_gps",
            false
        )

    override val connectionFailedBody: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_connection_failed_body",
            R.string.lanbemex_empty_view_connection_failed_body
        )

    override val noMapTitle: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_no_map_title",
            R.string.lanbemex_empty_view_no_map_title
        )

    override val noBeaconsText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_location_error_no_beacons",
            R.string.lanbemex_location_error_no_beacons
        )

    override val isVenueInfoButtonEnabled: Boolean
        get() = Settings.getBoolean(
            "CONFIG_lanbemex_enable_venue_info_button",
            true
        )

    override val turnRightText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_navigation_direction_turn_right",
            R.string.lanbemex_navigation_direction_turn_right
        )

    override val noInternetCallToAction: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_no_internet_call_to_action",
            R.string.lanbemex_empty_view_no_internet_call_to_action
        )

    override val noMapBody: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_no_map_body",
            R.string.lanbemex_empty_view_no_map_body
        )

    override val gpsFallbackPeriod: Long
        get() = Settings.getLong(
            "CONFIG_lanbemex_gps_fallback_period",
            30
        )

    /**
     * Separate from defaultLevel below: this reads default_level_for_navigation, defaultLevel
     * reads default_level, and each is fetched on its own.
     */
    override val defaultNavigationLevel: Int
        get() = Settings.getInt(
            "CONFIG_lanbemex_default_level_for_navigation",
            0
        )

    override val enterBuildingText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_navigation_direction_enter_building",
            R.string.lanbemex_navigation_direction_enter_building
        )

    override val walkingSpeed: Double
        get() = Settings.getDouble(
            "CONFIG_lanbemex_walking_speed",
            1.4
        )

    override val is3dModeEnabled: Boolean
        get() = Settings.getBoolean(
            "CONFIG_lanbemex_enable_3d_mode",
            true
        )

    override val defaultLevel: Int
        get() = Settings.getInt(
            "CONFIG_lanbemex_default_level",
            0
        )

    override val exitBuildingText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_navigation_direction_exit_building",
            R.string.lanbemex_navigation_direction_exit_building
        )

    override val gpsWarningText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_navigation_error_gps_location_warning",
            R.string.lanbemex_navigation_error_gps_location_warning
        )

    override val findMeFrequency: Long
        get() = Settings.getLong(
            "CONFIG_lanbemex_find_me_frequency",
            5
        )

    override val centerButtonText: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_center_button_text",
            R.string.lanbemex_center_button_text
        )

    override val genericEmptyTitle: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_empty_view_generic_title",
            R.string.lanbemex_empty_view_generic_title
        )

    // Token in level labels and symbols that is replaced by the level number
    open val levelPlaceholder: String
        get() = "{:level:}"

    /**
     * Not an override, so code holding only a LanbeMexConfig cannot reach it. The same holds for
     * the offset and template properties below.
     */
    open val currentLocationTitle: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_venue_list_current_location_title",
            R.string.lanbemex_venue_list_current_location
        )

    /**
     * Added only to positive levels; zero and underground levels ignore it. With 0, level 2 shows
     * as 2; with 1, it shows as 3. A positive-level format call reads Settings twice: once for the
     * template and once for this offset.
     */
    open val firstFloorOffset: Int
        get() = Settings.getInt(
            "CONFIG_lanbemex_first_floor_offset",
            1
        )

    /**
     * The floor templates serve only levels above zero, the ground templates only level 0, and the
     * underground templates only negative levels. A template without levelPlaceholder is shown as
     * it is, with no number.
     */
    open val floorLabel: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_floor_label",
            R.string.lanbemex_floor_label
        )

    open val floorSymbol: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_floor_symbol",
            R.string.lanbemex_floor_symbol
        )

    open val groundLabel: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_ground_label",
            R.string.lanbemex_ground_label
        )

    open val groundSymbol: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_ground_symbol",
            R.string.lanbemex_ground_symbol
        )

    /**
     * The underground templates receive the absolute level, so level -3 substitutes 3. Any minus
     * sign or prefix has to come from the template text itself.
     */
    open val undergroundLabel: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_underground_label",
            R.string.lanbemex_underground_label
        )

    open val undergroundSymbol: String
        get() = Settings.requireString(
            "SEMANTICS_lanbemex_underground_symbol",
            R.string.lanbemex_underground_symbol
        )

}
