package app.beacon

import com.selbero.azimov.model.GlobalPrefs

/**
 * Whether beacon monitoring is on. The choice is kept in the app preferences; this host has no
 * Bluetooth scanner, so no beacons are sighted while it is on.
 */
class BeaconMonitor {

    val isMonitoring: Boolean
        get() = GlobalPrefs.getInstance().getBoolean(PREF_MONITORING, false)

    fun startMonitoring() {
        GlobalPrefs.getInstance().putBoolean(PREF_MONITORING, true)
    }

    fun stopMonitoring() {
        GlobalPrefs.getInstance().putBoolean(PREF_MONITORING, false)
    }

    companion object {
        private const val PREF_MONITORING = "beacon_monitoring"
    }
}
