/*
 * Describes the registration module: its name, a version read from a string resource at
 * construction, one bundle pairing a RegistrationFeature with its initializer, and a details
 * cursor handler. ActionComponent lookups go through resolveActionComponent, which turns a missing
 * component into null so the module still works without actions.
 */
package app.registration.module

import android.content.Context
import android.database.Cursor
import app.actions.ActionComponent
import app.components.ComponentBundle
import app.components.Module
import app.items.DetailsItem
import app.items.FragmentRefProvider
import app.extensions.getAppComponent2
import app.registration.service.RegistrationService
import app.registration.view.RegistrationDetails
import app.registration.view.RegistrationDetailsItem
import app.util.LogUtil
import com.pritelor.core.model.Product
import com.selbero.azimov.model.DataObject

class RegistrationModule(context: Context, product: Product, registrationServiceProvider: () -> RegistrationService) : Module {

    private val moduleName = "registration"
    private val moduleVersion = context.getString(R.string.registration_version)

    companion object ActionComponentResolver {
        fun Product.resolveActionComponent(): ActionComponent? {
            // Only IllegalArgumentException and ClassNotFoundException are logged and mapped to
            // null; any other exception reaches the caller.
            return try {
                getAppComponent2(ActionComponent::class)
            } catch (err: IllegalArgumentException) {
                LogUtil.logTraceOrError("RegistrationModule", "Error getting ActionComponent", err)
                null
            } catch (err: ClassNotFoundException) {
                LogUtil.logTraceOrError("RegistrationModule", "Error getting ActionComponent", err)
                null
            }
        }
    }

    private val product: Product


    init {
        this.product = product
    }

    override val name: String get() {
        return this.moduleName
    }

    override val version: String get() {
        return this.moduleVersion
    }

    /**
     * Lazy, so the feature and its initializer are created once, on the first read of components,
     * and later reads return the same array.
     */
    private val bundles by lazy {
        arrayOf<ComponentBundle<*>>(
            ComponentBundle(
            RegistrationFeature::class,
            RegistrationFeature(context),
            RegistrationInitializer(this.product, registrationServiceProvider))
        )
    }

    override val components: Array<ComponentBundle<*>> get() {
        return bundles
    }

    override val cursorHandlers: Map<String, (Cursor, FragmentRefProvider, DataObject) -> DetailsItem>? get() {
        // Resolved again on each read. It is null without an ActionComponent; otherwise it holds
        // one handler, keyed by RegistrationDetails.name, that builds a RegistrationDetailsItem
        // from the cursor row.
        return product.resolveActionComponent()?.let {
            mapOf(
                RegistrationDetails.name to { cursor: Cursor, detailsView: FragmentRefProvider, dataObject: DataObject ->
                    RegistrationDetailsItem(RegistrationDetails, cursor, detailsView, dataObject)
                })
        }
    }
}
