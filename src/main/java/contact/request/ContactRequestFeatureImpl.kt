/*
 * A provider that maps the "/contact_request" path to a new ContactMeFragment shown with the tab
 * view holder. Settings are read from the product lazily on first access, and reset does nothing.
 */
package contact.request

import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import contactme.ContactMeSettings
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory

class ContactRequestFeatureImpl(private val product : Product) : ContactRequestFeature {

    override fun reset() {
    }

    val settings by lazy { product.getComponent(ContactMeSettings::class.java) }

    override val path: String
        get() = "/contact_request"

    override val screenInfo: ViewHolderFactory
        get() = TabViewHolder.FACTORY

    override fun createFragment(): Fragment? {
        return ContactMeFragment()
    }

}
