/*
 * Reads the contact-me terms link settings through Settings on every property access, so nothing
 * is cached here.
 */
package app.contactme

import app.res.Settings
import contactmeresources.ContactMeStringIds

class ContactMeConfig {
    val termsOfServiceUrl: String
        get() = Settings.requireString(
            "CONFIG_contact_me_more_details_enable_terms_and_conditions_link_url",
            ContactMeStringIds.terms_of_service_url
        )

    /**
     * false is passed as the default value.
     */
    val isTermsLinkEnabled: Boolean
        get() = Settings.getBoolean(
            "CONFIG_contact_me_more_details_enable_terms_and_conditions_link_enabled",
            false
        )
}
