package app.location2

/**
 * What the device allows for finding the user's location.
 */
interface LocationCapabilities {
    fun isBluetoothEnabled(): Boolean

    fun hasFineLocationPermission(): Boolean

    fun isBluetoothSupported(): Boolean

    fun isLocationServicesEnabled(): Boolean

    fun isBeaconEnabled(): Boolean

    fun isInternetEnabled(): Boolean
}
