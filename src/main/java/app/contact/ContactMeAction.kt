/*
 * View intents for a contact form: submit three optional values, or reset the form.
 */
package app.contact

import app.viewmodel.ViewIntent

sealed class ContactMeAction : ViewIntent {

    data class SubmitContactMe(
            val objId: String?,
            val subtype: String?,
            val contactMeReason: String?) : ContactMeAction()

    class Reset : ContactMeAction()
}
