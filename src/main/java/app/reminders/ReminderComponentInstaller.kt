package app.reminders

import app.components.ComponentInstaller
import com.pritelor.core.model.Product

/**
 * Installs the reminder component.
 */
class ReminderComponentInstaller(
    private val product: Product,
) : ComponentInstaller<ReminderComponent>() {
    /**
     * Installs the scheduler into the action component's schedule configuration.
     */

    override fun install(component: ReminderComponent) {
        with(ReminderModule) { product.getActionComponent() }?.let { actionComponent ->
            actionComponent.scheduleConfiguration.register(component.createScheduler())
        }
    }
}
