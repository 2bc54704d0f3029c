package contact.request

import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import contactme.ContactMeSettings
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory

class ContactRequestFeatureImpl(private val product : Product) : ContactRequestFeature {

    override fun clear() {
    }

    val settings by lazy { product.getComponent(ContactMeSettings::class.java) }

    /**
     * ContactMeItem builds its Nav from this path, so changing it changes where the contact button
     * leads.
     */
    override fun getPath(): String? {
        return "/contact_request"
    }

    override fun getTheme(): ViewHolderFactory {
        return TabViewHolder.FACTORY
    }

    override fun createFragment(): Fragment? {
        return ContactMeFragment()
    }

}
