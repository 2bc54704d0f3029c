package app.product2

import app.components.ComponentInitializer
import app.extensions.getAppComponent
import app.schedule.di.ScheduleAppComponent
import com.pritelor.core.model.Product

internal open class ProductComponentRegistrar(private val product: Product) :
    ComponentInitializer<ProductComponent>() {

    /**
     * Registers a source on the product's ScheduleAppComponent whose lambda yields the component's
     * meetingDataSource.
     */
    override fun initialize(component: ProductComponent) {
        getAppComponent(
            product,
            ScheduleAppComponent::class
        ).addEventItemsSource {
            component.meetingDataSource
        }
    }
}
