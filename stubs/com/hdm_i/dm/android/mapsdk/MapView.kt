// Stand-in for the indoor map SDK's map view (com.hdm_i.dm.android.mapsdk, a renderer that is not
// served): a plain placeholder of one colour. It keeps the map data it is given and tells its ready
// delegate, but draws no map, finds no features and shows no position.
package com.hdm_i.dm.android.mapsdk

import android.content.Context
import android.location.Location
import android.util.AttributeSet
import android.view.View

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface ReadyDelegate {
        fun onReady(view: MapView)
    }

    class Feature(val attributes: Map<String, Any?>)

    /** Finds the features of the map data; a placeholder holds none. */
    class Locator {
        fun getFeatureIdByOriginalSerial(originalSerial: String?): Long = -1L

        fun getFeatureById(id: Long): Feature? = null
    }

    val locator = Locator()

    var level = 0

    var controlsVisible = true

    private var data: Any? = null

    private var readyDelegate: ReadyDelegate? = null

    val isNativeInitialized: Boolean
        get() = data != null

    init {
        setBackgroundColor(0xFFD6DEE6.toInt())
        minimumHeight = (200 * resources.displayMetrics.density).toInt()
    }

    fun setReadyDelegate(delegate: ReadyDelegate) {
        readyDelegate = delegate
    }

    fun setData(data: Any?) {
        this.data = data
        readyDelegate?.onReady(this)
    }

    fun set3DMode(enabled: Boolean, animated: Boolean) {}

    fun selectFeatureWithId(id: Long) {}

    fun moveToFeature(id: Long, animated: Boolean) {}

    fun highlightFeatureWithOriginalSerial(originalSerial: String?) {}

    fun unHighlightFeatureWithOriginalSerial(originalSerial: String?) {}

    fun updateLocation(location: Location?) {}

    fun showUserLocation(show: Boolean) {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {}

    companion object {
        fun setUseMultiInstance(useMultiInstance: Boolean) {}
    }
}
