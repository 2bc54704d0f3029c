/*
 * Declares every setting that the indoor map, location and navigation feature reads. These are
 * display texts for directions, warnings and empty or failed states, switches that turn parts of
 * the feature on, and numbers that tune it. An implementation must supply all of them; SqlColumns
 * hands out a LanbeMexDefaultConfig.
 */
package lanbemex

/**
 * Settings of the indoor map, location and navigation feature.
 */
interface LanbeMexConfig {
    /**
     * Both formatters turn a level number into display text, the first as a label and the second
     * as a symbol; the format is up to the implementation.
     */
    fun formatLevelLabel(level: Int): String
    fun formatLevelSymbol(level: Int): String
    val arrivedText: String
    val bluetoothDisabledText: String
    val centerButtonText: String
    val connectionFailedBody: String
    val connectionFailedCallToAction: String
    val connectionFailedTitle: String
    val defaultLevel: Int
    val defaultNavigationLevel: Int
    val elevatorUpText: String
    val enterBuildingText: String
    val exitBuildingText: String
    val findMeFrequency: Long
    val findMeTitle: String
    val genericCallToAction: String
    val genericEmptyBody: String
    val genericEmptyTitle: String
    val gpsFallbackPeriod: Long
    val gpsWarningText: String
    /**
     * Each is... flag is read on its own, and the interface links none of them to another.
     */
    val is3dModeEnabled: Boolean
    val isBeaconLocationEnabled: Boolean
    val isCenterButtonEnabled: Boolean
    val isFindMyLocationEnabled: Boolean
    val isGpsForNavigationEnabled: Boolean
    val isGpsLocationEnabled: Boolean
    val isLogoShown: Boolean
    val isMetricSystem: Boolean
    val isNavigationEnabled: Boolean
    val isVenueInfoButtonEnabled: Boolean
    val lastLocationExpiry: Long
    val locationAlertDisabledText: String
    val locationDeniedServiceText: String
    val locationServiceDisabledText: String
    val noBeaconLocationText: String
    val noBeaconsText: String
    val noInternetBody: String
    val noInternetCallToAction: String
    val noInternetLocationText: String
    val noInternetTitle: String
    val noMapBody: String
    val noMapTitle: String
    val noVenuesBody: String
    val noVenuesTitle: String
    val stairsDownText: String
    val stairsUpText: String
    val turnLeftText: String
    val turnRightText: String
    val unsupportedText: String
    val walkStraightText: String
    val walkingSpeed: Double
    val zoomRadiusMultiplier: Double
}
