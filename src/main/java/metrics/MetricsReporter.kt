package metrics

import android.content.Context
import app.components.ComponentInitializer
import app.extensions.DeviceIdentifier

/**
 * Gives analytics its user id (the device's) the first time the metrics component starts.
 */
class MetricsReporter(private val context: Context) : ComponentInitializer<MetricsComponent>() {
    override fun initialize(component: MetricsComponent) {
        val settings = component.offlineSettings
        if (settings.userId == null && !settings.isUserTrackingDisabled) {
            settings.userId = DeviceIdentifier.getIdentifier(context)
        }
    }
}
