package app.beacon

import app.components.Component
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller
import com.selbero.azimov.model.GlobalPrefs

/**
 * The beacon part of the product: monitoring, the trigger state and the sending of triggers.
 */
open class BluetoothFeature(private val product: Product) : Component {

    val monitor = BeaconMonitor()

    /**
     * The beacon engine's state: when each beacon last triggered and the venues the device is in.
     */
    val tracker: BeaconTriggerTracker by lazy { BeaconTriggerTracker(GlobalPrefs.getInstance()) }

    val beaconManager: BeaconManager by lazy { BeaconManager(Controller.getAppContext(), tracker) }

    val triggerSender: TriggerSender by lazy { TriggerSender(beaconManager) }

    /**
     * The beacon state that the navigation shows.
     */
    fun getRepository(): BeaconManager = beaconManager
}
