/*
 * When the interests component is initialized, registers its action provider with the
 * ActionComponent registry. If that component cannot be obtained, it logs the problem instead of
 * failing.
 */
package app.interests

import android.content.Context
import app.components.ComponentInitializer
import app.util.LogUtil
import com.pritelor.core.model.Product
import app.actions.ActionComponent

/**
 * Interests Lazy Initializer
 */
class InterestsLazyInit constructor(
    context: Context,
    private val product: Product
) : ComponentInitializer<InterestsComponent>() {

    override fun initialize(component: InterestsComponent) {
        try {
            // Reading component.provider here builds the InterestsProvider if it does not exist
            // yet.
            product.getComponent(ActionComponent::class.java).actionRegistry().register(component.provider)
        } catch (e: IllegalArgumentException) {
            // A missing ActionComponent is logged as a trace or error.
            LogUtil.logTraceOrError(TAG, "Error getting ActionComponent", e)
        } catch (e: ClassNotFoundException) {
            // The ClassNotFoundException itself is not passed to the log.
            LogUtil.logInfo(TAG, "Unable to register interests with the ActionComponent")
        }
    }

    companion object {
        private const val TAG = "InterestsLazyInit"

    }
}
