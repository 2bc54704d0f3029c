package contactme

import android.content.Context
import android.database.Cursor
import app.components.ComponentBundle
import app.components.Module
import app.contactme.service.ProxyContactMeService
import app.items.DetailsItem
import app.items.FragmentRefProvider
import com.salesforce.dreamforce.R
import com.selbero.azimov.model.DataObject
import contact.request.ContactMeItem

/**
 * The contact-me module: the service that sends contact requests (through the proxy) and the
 * "Contact me" row of detail screens (section type "contact_me").
 */
class ContactMeModule(context: Context) : Module {

    override val name = "ContactMe"

    override val version: String = context.getString(R.string.contactme_version)

    override val components: Array<ComponentBundle<*>> = arrayOf(
        ComponentBundle(ContactMeSettings::class, ContactMeSettings { ProxyContactMeService() })
    )

    override val cursorHandlers: Map<String, (Cursor, FragmentRefProvider, DataObject) -> DetailsItem> = mapOf(
        "contact_me" to ContactMeItem.Factory
    )
}
