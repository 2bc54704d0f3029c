/*
 * Describes the contact request module to the app's component system: a fixed name, a version from
 * string resources and one secondary component built from the product.
 */
package contact.request

import android.content.Context
import app.components.ComponentBundle
import app.components.Module
import com.pritelor.core.model.Product
import com.salesforce.dreamforce.R

/**
 * The contact request module: the contact-me form's screen ("/contact_request").
 */
class ContactRequestModule(context: Context, private val product: Product) : Module {

    override val name = "ContactRequest"

    /**
     * Read once while the module is built, so the context is not kept afterwards.
     */
    override val version: String = context.getString(R.string.contactme_version)

    override val secondaryComponents: Array<ComponentBundle<*>> = arrayOf(
        ComponentBundle(ContactRequestFeature::class, ContactRequestFeatureImpl(product))
    )
}
