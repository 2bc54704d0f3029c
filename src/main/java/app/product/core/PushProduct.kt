/*
 * Describes the Push product as a Module with a fixed name, a version read from a string resource
 * at construction, and the component bundles to register. The primary bundle pairs the
 * ProductModule type with a registry and a starter. The secondary bundles bind presentation and
 * action types to implementations, and the presentation one is built from the given product.
 */
package app.product.core

import android.content.Context
import app.components.ComponentBundle
import app.components.Module
import app.push.ActionFactory
import app.push.ComponentRegistry
import app.push.ComponentStarter
import app.push.components.ActionComponent
import app.push.components.PresentationComponent
import app.push.components.ProductPushComponent
import com.pritelor.core.model.Product
import app.res.R

/**
 * Implementation of [Module] for the [ProductModule] component.
 */
class PushProduct(
    private val context: Context,
    private val product: Product,
) : Module {

    override val name: String get() {
        return productName
    }

    override val version: String get() {
        return productVersion
    }

    /**
     * Each read builds new bundle, registry and starter instances.
     */
    override val components: Array<ComponentBundle<*>> get() =
        arrayOf(
            ComponentBundle(
                ProductModule::class,
                ComponentRegistry(),
                ComponentStarter(),
            ),
        )

    override val secondaryComponents: Array<ComponentBundle<*>> get() =
        arrayOf(
            ComponentBundle(
                PresentationComponent::class,
                ProductPushComponent(product),
            ),
            ComponentBundle(
                ActionComponent::class,
                ActionFactory(),
            ),
        )

    private val productName = "Push"
    private val productVersion: String = context.getString(R.string.product_version)
}
