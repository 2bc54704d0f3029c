/*
 * Answers LocationCapabilities queries by reading live device state on every call: location
 * permissions, the Bluetooth LE system feature, the location services switch, the beacon component
 * and network availability. Nothing is cached, so each answer reflects the moment it is asked.
 */
package app.location2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import app.beacon.BluetoothFeature
import app.permissions.PermissionRequester
import app.util.ApiSupport
import app.util.AndroidUtils
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller

class DeviceLocationCapabilities : LocationCapabilities {

    override fun isBluetoothEnabled(): Boolean {
        return AndroidUtils.isBluetoothEnabled()
    }

    override fun hasFineLocationPermission(): Boolean {
        val requester = PermissionRequester(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Fine and coarse location are both handed to the requester, and anyGranted decides the
        // result.
        return requester.anyGranted()
    }

    override fun isBluetoothSupported(): Boolean {
        // Only Bluetooth LE is checked here, not classic Bluetooth.
        val feature = PackageManager.FEATURE_BLUETOOTH_LE
        return Controller.getAppContext().packageManager.hasSystemFeature(feature)
    }

    override fun isLocationServicesEnabled(): Boolean {
        val manager = Controller.getAppContext().getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // A missing service, or one that is not a LocationManager, gives false instead of
        // throwing.
        return manager?.let(LocationManagerCompat::isLocationEnabled) ?: false
    }

    override fun isBeaconEnabled(): Boolean {
        val feature = Product.getInstance().getComponent(BluetoothFeature::class.java)
        return feature.beaconManager.isBeaconsEnabled()
    }

    override fun isInternetEnabled(): Boolean {
        return ApiSupport.isNetworkAvailable()
    }
}
