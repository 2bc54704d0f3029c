package lanbemex

import com.hdm_i.dm.android.mapsdk.MapView

/**
 * Settings of the indoor map view that the sections share.
 */
object TelroLinUtils {

    fun hideControls(mapView: MapView) {
        mapView.controlsVisible = false
    }

    fun setLevel(mapView: MapView, level: Int) {
        mapView.level = level
    }
}
