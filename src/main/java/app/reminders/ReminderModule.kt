/*
 * Declares the reminders module: its name, its version string, one component bundle and its
 * details-item handlers. The bundle pairs a ReminderComponent with an installer that runs as its
 * lazy initializer. The handler map is offered only when the product has an ActionComponent.
 * getActionComponent looks that component up and turns known lookup failures into null.
 */
package app.reminders

import android.content.Context
import android.database.Cursor
import app.actions.ActionComponent
import app.components.ComponentBundle
import app.components.Module
import app.items.DetailsItem
import app.items.FragmentRefProvider
import app.extensions.get
import app.reminders.details.ReminderDetailsItem
import app.reminders.schedule.ReminderDetailsHandler
import app.util.LogUtil
import com.pritelor.core.model.Product
import com.selbero.azimov.model.DataObject

/**
 * Module that handles the reminder functionality.
 */
class ReminderModule(
    private val context: Context,
    private val product: Product,
) : Module {
    override val name: String = "reminders"

    override val version: String = context.getString(R.string.reminders_version)

    /**
     * This is a getter, so every read builds a new ReminderComponent and installer rather than
     * reusing them.
     */
    override val components: Array<ComponentBundle<*>>
        get() =
            arrayOf(
                ComponentBundle(
                    ReminderComponent::class,
                    component = ReminderComponent(
                        context = context,
                        product = product,
                    ),
                    lazyInitializer = ReminderComponentInstaller(
                        product = product,
                    ),
                ),
            )

    override val cursorHandlers: Map<
        String, // handler name
        (
            Cursor,
            FragmentRefProvider,
            DataObject,
        ) -> DetailsItem
        >?
        get() {
            // Without an ActionComponent, no handlers are offered. Otherwise one handler, keyed by
            // ReminderDetailsHandler's name, wraps each cursor row in a ReminderDetailsItem.
            product.getActionComponent() ?: return null

            return mapOf(
                ReminderDetailsHandler.instance.getName() to
                    { cursor: Cursor, detailsView: FragmentRefProvider, dataObject: DataObject ->
                        ReminderDetailsItem(
                            handler = ReminderDetailsHandler.instance,
                            cursor = cursor,
                            detailsView = detailsView,
                            dataObject = dataObject,
                        )
                    }
            )
        }

    companion object {
        private const val TAG = "RemindersModule"

        fun Product.getActionComponent(): ActionComponent? {
            // Only IllegalArgumentException and ClassNotFoundException become a logged null; other
            // exceptions still propagate to the caller.
            return try {
                this[ActionComponent::class]
            } catch (exception: IllegalArgumentException) {
                LogUtil.logTraceOrError(TAG, "Error getting ActionComponent", exception)
                null
            } catch (exception: ClassNotFoundException) {
                LogUtil.logTraceOrError(TAG, "Error getting ActionComponent", exception)
                null
            }
        }
    }
}
