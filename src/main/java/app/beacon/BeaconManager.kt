package app.beacon

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.selbero.azimov.model.GlobalPrefs
import com.selbero.azimov.model.Venue
import common.ResultCallback
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * The beacon state that screens show and change: when each action was last triggered (kept per
 * user in the app preferences), the venues in range, and whether beacons are used at all.
 */
class BeaconManager(private val context: Context) {

    private val triggerTimes = ConcurrentHashMap<String, Long>()
    private val venuesInRange = Collections.synchronizedList(mutableListOf<Venue>())

    @Volatile
    private var userKey = ""

    /** Trigger times by action id. */
    val triggeredActions: Map<String, Long>
        get() = triggerTimes

    /** The venues whose beacons are in range. */
    val inRange: List<Venue>
        get() = synchronized(venuesInRange) { venuesInRange.toList() }

    /** Loads the trigger times kept for the user. */
    fun loadForUser(userKey: String) {
        this.userKey = userKey
        triggerTimes.clear()
        val stored = GlobalPrefs.getInstance().getString(prefsKey(), null) ?: return
        val json = JSONObject(stored)
        json.keys().forEach { triggerTimes[it] = json.getLong(it) }
    }

    /** Records that the action was triggered at the time. */
    fun recordTrigger(actionId: String, time: Long) {
        triggerTimes[actionId] = time
        save()
    }

    /** Forgets the venues in range, so they are found again from the next sightings. */
    fun refreshInRange() {
        venuesInRange.clear()
    }

    /** Forgets when actions were triggered, so each may trigger again. */
    fun resetTriggers() {
        triggerTimes.clear()
        save()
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

    private fun prefsKey() = PREF_TRIGGERS + userKey

    private fun save() {
        GlobalPrefs.getInstance().putString(prefsKey(), JSONObject(triggerTimes as Map<*, *>).toString())
    }

    companion object {
        private const val PREF_ENABLED = "beacons_enabled"
        private const val PREF_TRIGGERS = "beacon_trigger_times."
    }
}
