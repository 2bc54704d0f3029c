/*
 * Each constant copies the id of the same-named string from the generated R class, so these ids
 * can be referred to through this class; the private constructor means the class is only a holder
 * of static fields.
 */
package contactmeresources;

import com.salesforce.dreamforce.R;

/**
 * String ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class ContactMeStringIds {

    /**
     * The cancel alert ids form a group: title, message and two button labels, one to cancel and
     * one to delete the draft.
     */
    public static final int cancel_alert_button_cancel = R.string.cancel_alert_button_cancel;
    public static final int cancel_alert_button_delete_draft = R.string.cancel_alert_button_delete_draft;
    public static final int cancel_alert_message = R.string.cancel_alert_message;
    public static final int cancel_alert_title = R.string.cancel_alert_title;
    /**
     * The connectivity alert has a title, a message and a single button label.
     */
    public static final int connectivity_alert_button = R.string.connectivity_alert_button;
    public static final int connectivity_alert_message = R.string.connectivity_alert_message;
    public static final int connectivity_alert_title = R.string.connectivity_alert_title;
    /**
     * The contact_me ids hold texts of the form view itself.
     */
    public static final int contact_me_tos_text = R.string.contact_me_tos_text;
    public static final int contact_me_view_title_text = R.string.contact_me_view_title_text;
    public static final int display_contact_me_details_text = R.string.display_contact_me_details_text;
    /**
     * The error alert has a title and a message but no button id of its own.
     */
    public static final int error_alert_message = R.string.error_alert_message;
    public static final int error_alert_title = R.string.error_alert_title;
    /**
     * Header and hint of the free-text box for more details.
     */
    public static final int more_details_text_box_header = R.string.more_details_text_box_header;
    public static final int more_details_text_box_hint = R.string.more_details_text_box_hint;
    public static final int submit_button_text = R.string.submit_button_text;
    public static final int submitted_contact_me_details_text = R.string.submitted_contact_me_details_text;
    public static final int success_toast_message_text = R.string.success_toast_message_text;
    /**
     * Both terms_of_service ids are ordinary string resources and are read like the others.
     */
    public static final int terms_of_service_url = R.string.terms_of_service_url;
    public static final int terms_of_service_url_text = R.string.terms_of_service_url_text;

    /**
     * Never called, so the class cannot be instantiated.
     */
    private ContactMeStringIds() {
    }
}
