/*
 * Registers a single LinkedIn component with the module system. Its version comes from a string
 * resource.
 */
package app.ids

import android.content.Context
import app.components.ComponentBundle
import app.components.Module
import com.pritelor.core.model.Product

class LinkedInModule(
    private val context: Context,
    private val product: Product
) : Module {
    override val name = "LinkedIn"
    override val version = context.getString(R.string.linkedin_version)

    /**
     * This is a getter, so each read builds a new array and a new component.
     */
    override val components: Array<ComponentBundle<*>>
        get() = arrayOf(
            ComponentBundle(
                LinkedInComponent::class,
                LinkedInComponent(context, product)
            )
        )

}
