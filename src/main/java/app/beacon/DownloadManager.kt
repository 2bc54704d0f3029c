package app.beacon

import app.components.ComponentInitializer
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product

/**
 * Loads the current user's beacon trigger times into the beacon feature.
 */
class DownloadManager(private val product: Product) : ComponentInitializer<BluetoothFeature>() {
    override fun initialize(component: BluetoothFeature) {
        val userKey = product.getComponent(AppInfoProvider::class.java).createAppInfo().userKey
        component.beaconManager.loadForUser(userKey ?: "")
    }
}
