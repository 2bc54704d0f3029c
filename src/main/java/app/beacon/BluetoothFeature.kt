package app.beacon

import app.components.Component
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller

/**
 * The beacon part of the product: monitoring, the trigger state and the sending of triggers.
 */
open class BluetoothFeature(private val product: Product) : Component {

    val monitor = BeaconMonitor()

    val beaconManager: BeaconManager by lazy { BeaconManager(Controller.getAppContext()) }

    val triggerSender: TriggerSender by lazy { TriggerSender(beaconManager) }

    /**
     * The beacon state that the navigation shows.
     */
    fun getRepository(): BeaconManager = beaconManager
}
