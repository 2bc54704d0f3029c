/*
 * Drives the contact-me screen by turning each action into a stream of state reducers. Reset
 * yields one Reset reducer. A submit yields Loading first, then one Result telling whether the
 * service took the request; a request that was taken is also added to a stored string set.
 */
package viewmodel

import app.contact.ContactMeAction
import app.contactme.api.ContactMe
import app.core.SyncPrefs
import app.extensions.getAppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ModelCache
import com.pritelor.core.model.Product
import io.reactivex.Observable
import viewstate.ContactMeReducer
import viewstate.ContactMeState

/**
 * The contact-me screen's model: sends the request through the contact-me service and records a
 * request that was taken, by display type and original serial, under "contactRequests".
 */
open class AttendeeObject(private val service: ContactMe) :
    app.viewmodel.BaseViewModel<ContactMeAction, ContactMeState, ContactMeReducer>() {

    override val initialState = ContactMeState()

    override val initialIntent: ContactMeAction = ContactMeAction.Reset()

    override fun processIntent(intent: ContactMeAction): Observable<ContactMeReducer> = when (intent) {
        is ContactMeAction.Reset -> Observable.just(ContactMeReducer.Reset)
        is ContactMeAction.SubmitContactMe -> submit(intent)
    }

    private fun submit(intent: ContactMeAction.SubmitContactMe): Observable<ContactMeReducer> {
        // The event code falls back to an empty string when the app info has none.
        val eventCode = getAppComponent(Product.getInstance(), AppInfoProvider::class).createAppInfo().eventCode.orEmpty()
        return service.contactMe(
            intent.objId.orEmpty(),
            intent.contactMeReason,
            intent.subtype,
            eventCode,
            SyncPrefs.getExternalUserId(),
            SyncPrefs.getExternalToken()
        )
            .map<ContactMeReducer> { result ->
                if (result.success) markSubmitted(intent.subtype.orEmpty() + intent.objId.orEmpty())
                // markSubmitted runs before Result is emitted, so the stored set is updated by the
                // time the screen sees success. The key joins subtype and id, so "booth" and "42"
                // give "booth42".
                ContactMeReducer.Result(result.success)
            }
            .onErrorReturn { ContactMeReducer.Result(false) }
            .startWith(ContactMeReducer.Loading)
    }

    private fun markSubmitted(key: String) {
        val preferences = ModelCache().preferences
        val submitted = preferences.getStringSet("contactRequests", null).orEmpty()
        // Kotlin's + builds a new set with the key added; a missing set starts as empty, and a key
        // already present leaves the set the same.
        preferences.putStringSet("contactRequests", submitted + key)
    }
}
