package app.reminders

import app.components.ComponentInitializer
import com.pritelor.core.model.Product

/**
 * Installs the reminder component.
 */
class ReminderComponentInstaller(
    private val product: Product,
) : ComponentInitializer<ReminderComponent>() {
    /**
     * Installs the scheduler into the action component's schedule configuration.
     */

    override fun initialize(component: ReminderComponent) {
        component.createNotificationChannel()
        with(ReminderModule) { product.getActionComponent() }?.let { actionComponent ->
            actionComponent.actionRegistry().register(component.createScheduler())
        }
    }
}
