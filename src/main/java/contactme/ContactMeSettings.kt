package contactme

import app.components.Component
import app.contactme.api.ContactMe

/**
 * The contact-me component: hands out the service that sends contact requests.
 */
open class ContactMeSettings(private val provider: () -> ContactMe) : Component {
    open fun getProvider(): ContactMe = provider()
}
