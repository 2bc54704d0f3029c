/*
 * Wires a RegistrationFeature, and the provider is set first because the controller and the
 * listener reach the service-dependent candidate repository. The controller is registered only
 * when an ActionComponent is found, and syncing starts only when a listener exists.
 */
package app.registration.module

import app.components.ComponentInitializer
import app.registration.service.RegistrationService
import com.pritelor.core.model.Product

open class RegistrationInitializer(private val product: Product,
                               private val registrationServiceProvider: () -> RegistrationService)
    : ComponentInitializer<RegistrationFeature>() {

    override fun initialize(component: RegistrationFeature) {
        component.setRegistrationServiceProvider(registrationServiceProvider)

        with(RegistrationModule) { product.resolveActionComponent() }?.let {
            it.actionRegistry().register(component.createController())
        }

        component.syncManager?.subscribeToRegistrations()
    }
}
