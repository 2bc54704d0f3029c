package app.product2

import app.components.ComponentRegistrar
import app.extensions.getAppComponent
import app.schedule.di.AppConfigProvider
import com.pritelor.core.model.Product

internal open class ProductComponentRegistrar(private val product: Product) :
    ComponentRegistrar<ProductComponent>() {

    /**
     * Registers a listener on the product's AppConfigProvider whose lambda yields the component's
     * meetingDataSource.
     */
    override fun registerComponent(component: ProductComponent) {
        getAppComponent(
            eventId = product,
            type = AppConfigProvider::class
        ).addListener {
            component.meetingDataSource
        }
    }
}
