package app.beacon

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.selbero.azimov.model.GlobalPrefs
import com.selbero.azimov.model.Venue
import common.ResultCallback

/**
 * The beacon state that screens show and change: when each beacon last triggered (kept per user in
 * the app preferences) and the venues in range, both held by the beacon engine's trigger tracker,
 * and whether beacons are used at all.
 */
class BeaconManager(private val context: Context, private val tracker: BeaconTriggerTracker) {

    /** Trigger times by beacon id. */
    val triggeredActions: Map<String, Long>
        get() = tracker.lastTriggerTimes

    /** The venues whose beacons are in range. */
    val inRange: List<Venue>
        get() = tracker.devicesInside

    /** Loads the trigger times kept for the user. */
    fun loadForUser(userKey: String) {
        tracker.clearLastTriggers()
        tracker.loadForUser(userKey)
    }

    /** Records that the beacon triggered at the time. */
    fun recordTrigger(actionId: String, time: Long) {
        tracker.recordTrigger(actionId, time)
    }

    /** Forgets the venues in range, so they are found again from the next sightings. */
    fun refreshInRange() {
        tracker.clearDevices()
    }

    /** Forgets when beacons triggered, so each may trigger again. */
    fun resetTriggers() {
        tracker.clearLastTriggers()
        GlobalPrefs.getInstance().putStringSet(tracker.prefsKey(), emptySet())
    }

    fun isBeaconsSupported(): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    fun isBeaconsEnabled(): Boolean = GlobalPrefs.getInstance().getBoolean(PREF_ENABLED, false)

    fun setBeaconsEnabled(activity: Activity?, enabled: Boolean, callback: ResultCallback?) {
        GlobalPrefs.getInstance().putBoolean(PREF_ENABLED, enabled)
        callback?.onResult(enabled)
    }

    /**
     * Tells whether beacons may be used: they must be supported and location access granted.
     */
    fun requestAccess(activity: Activity, background: Boolean, callback: ResultCallback?) {
        val granted = isBeaconsSupported() && ContextCompat.checkSelfPermission(
            activity, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        callback?.onResult(granted)
    }

    companion object {
        private const val PREF_ENABLED = "beacons_enabled"
    }
}
