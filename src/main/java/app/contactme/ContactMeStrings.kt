/*
 * Supplies each user-facing text of the contact-me screens: the cancel, error and no-internet
 * alerts, the details box, the submit and display buttons and the terms text and link. Each getter
 * calls Settings.requireString with a SEMANTICS_ key and a ContactMeStringIds id on every read.
 * Nothing is cached, so a changed setting shows up on the next access.
 */
package app.contactme

import app.res.Settings
import contactmeresources.ContactMeStringIds

internal class ContactMeStrings {
    /**
     * The four cancel alert properties share the SEMANTICS_contact_me_cancel_alert_ key prefix. A
     * key and its id are paired only here, so rename both together.
     */
    val cancelButtonText: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_cancel_alert_button_cancel",
            ContactMeStringIds.cancel_alert_button_cancel
        )
    val deleteDraftButtonText: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_cancel_alert_button_delete_draft",
            ContactMeStringIds.cancel_alert_button_delete_draft
        )
    val cancelAlertMessage: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_cancel_alert_message",
            ContactMeStringIds.cancel_alert_message
        )
    val cancelAlertTitle: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_cancel_alert_title",
            ContactMeStringIds.cancel_alert_title
        )
    /**
     * The key and id word orders differ (details_display_submitted_text against
     * submitted_contact_me_details_text), so match pairs by reading both names, not by pattern.
     */
    val submittedDetailsText: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_details_display_submitted_text",
            ContactMeStringIds.submitted_contact_me_details_text
        )
    val viewTitle: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_view_title",
            ContactMeStringIds.contact_me_view_title_text
        )
    val detailsHeader: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_more_details_header",
            ContactMeStringIds.more_details_text_box_header
        )
    val detailsHint: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_more_details_hint_text",
            ContactMeStringIds.more_details_text_box_hint
        )
    /**
     * This property passes the same id, connectivity_alert_button, as noInternetAlertButton. The
     * two differ only in their keys, so editing the text behind that id affects both buttons.
     */
    val errorAlertButton: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_error_alert_button",
            ContactMeStringIds.connectivity_alert_button
        )
    val errorAlertMessage: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_error_alert_message",
            ContactMeStringIds.error_alert_message
        )
    val errorAlertTitle: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_error_alert_title",
            ContactMeStringIds.error_alert_title
        )
    /**
     * The id is shared with errorAlertButton; only the key differs.
     */
    val noInternetAlertButton: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_no_internet_alert_button",
            ContactMeStringIds.connectivity_alert_button
        )
    val noInternetAlertMessage: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_no_internet_alert_message",
            ContactMeStringIds.connectivity_alert_message
        )
    val noInternetAlertTitle: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_no_internet_alert_title",
            ContactMeStringIds.connectivity_alert_title
        )
    val displayDetailsButtonText: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_details_display_button_text",
            ContactMeStringIds.display_contact_me_details_text
        )
    val submitButtonText: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_submit_button_text",
            ContactMeStringIds.submit_button_text
        )
    /**
     * Despite the indicator name, this reads the success_toast_message_text id.
     */
    val detailsSuccessIndicator: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_more_details_success_indicator",
            ContactMeStringIds.success_toast_message_text
        )

    /**
     * This is a separate id from termsLinkButtonText, which labels the link itself.
     */
    val termsOfService: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_terms_of_service",
            ContactMeStringIds.contact_me_tos_text
        )

    /**
     * The key shares the enable_terms_and_conditions_link stem with the two ContactMeConfig keys.
     * Those keys supply the link URL and whether the link is enabled.
     */
    val termsLinkButtonText: String
        get() = Settings.requireString(
            "SEMANTICS_contact_me_more_details_enable_terms_and_conditions_link_button_text",
            ContactMeStringIds.terms_of_service_url_text
        )
}
