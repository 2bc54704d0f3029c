/*
 * Gives static entry points that send a screen view to the MetricsComponent, which is looked up
 * from the Product instance on every call. logScreenView passes it to the screen view logger and
 * trackScreenView to the tracker, each with an identity lambda that leaves the view unchanged.
 */
package app.screenview

import app.extensions.getAppComponent
import com.pritelor.core.model.Product
import metrics.MetricsComponent
import q4.ScreenView

/**
 * Screen view tracker.
 */
object ScreenViewTracker {

    @JvmStatic
    fun logScreenView(screenView: ScreenView) {
        val metricsComponent = getAppComponent(Product.getInstance(), MetricsComponent::class)
        metricsComponent.screenViewLogger.log(screenView) {
            it
        }
    }

    @JvmStatic
    fun trackScreenView(screenView: ScreenView) {
        val metricsComponent = getAppComponent(Product.getInstance(), MetricsComponent::class)
        metricsComponent.screenViewTracker.track(screenView) {
            it
        }
    }
}
