package app.push

import app.components.BaseComponentStarter
import app.product.core.ProductModule

/**
 * Starts the components of the product.
 */
class ComponentStarter: BaseComponentStarter<ProductModule>() {

    /**
     * The notification module always starts first. Optional extras start only when present, and a
     * null value is skipped without error.
     */
    override fun start(component: ProductModule) {
        // start the notification component
        component.getNotificationModule().start()
        // start the optional extras, if any
        component.optionalExtras?.start()
    }
}
