package app.contactme.api

import app.contactme.model.ContactMeResult
import io.reactivex.Observable

/**
 * Sends a contact request about an object of the event on behalf of the signed-in user.
 */
interface ContactMe {
    fun contactMe(
        objId: String,
        name: String?,
        interest: String?,
        eventCode: String,
        ssoId: String,
        ssoToken: String
    ): Observable<ContactMeResult>
}
