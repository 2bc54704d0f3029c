/*
 * Builds a contact-me request from the caller's arguments and submits it to the proxy API on a
 * background coroutine, reporting the outcome through an RxJava Observable. contactMe first clears
 * the attendee service if it is a ProxyAttendeeApi, then nests the interest, receiver and name
 * into the submit request. The returned Observable does nothing until subscribed. Each
 * subscription launches a coroutine in the shared scope that calls the API once and then either
 * emits one ContactMeResult and completes, or ends with the thrown error.
 */
package app.contactme.service

import app.contactme.api.ContactMe
import app.contactme.model.ContactMeResult
import com.pritelor.proxy.contactme.data.ContactMeInterestData
import com.pritelor.proxy.contactme.data.ProxyContactMeData
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.selbero.azimov.services.AttendeeService
import app.proxy.api.ProxyApiServiceProvider
import app.proxy.auth.ProxyAttendeeApi
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ProxyContactMeService(
    private val apiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(authenticated = true),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
) : ContactMe {
    override fun contactMe(
        objId: String,
        name: String?,
        interest: String?,
        eventCode: String,
        ssoId: String,
        ssoToken: String
    ): Observable<ContactMeResult> {
        // The attendee service is cleared only when it is a ProxyAttendeeApi, and any other
        // implementation is left untouched.
        val attendeeService = AttendeeService.getInstance()
        (attendeeService as? ProxyAttendeeApi)?.onCleared()

        // create contactMe request data
        val interestData = ContactMeInterestData(comment = interest)
        // The caller's name goes into the comment field, and a null name becomes an empty string.
        val contactMeData = ProxyContactMeData(
            reciever = objId,
            comment = name.orEmpty(),
            interest = interestData
        )

        // create request data
        val requestData = ProxySubmitContactMeRequest(
            secureModePublicId = ssoId,
            secureModeResultToken = ssoToken,
            contactMeData = contactMeData
        )

        return Observable.create { emitter ->
            submitContactMe(requestData, eventCode, emitter)
        }
    }

    /**
     * Submit a ContactMe request.
     */
    private fun submitContactMe(
        request: ProxySubmitContactMeRequest,
        eventCode: String,
        emitter: ObservableEmitter<ContactMeResult>
    ) {
        coroutineScope.launch {
            val deferredResponse = async {
                // runCatching turns any exception from the API call into a failed Result instead
                // of letting it escape the coroutine.
                runCatching { apiServiceProvider.apiService.submitContactMe(request, eventCode) }
            }
            // A refused request (the proxy's HTTP error) ends the observable with that error.
            val response = deferredResponse.await().getOrElse { emitter.tryOnError(it); return@launch }

            val bodyMessage = response.body()?.message
            // The result is true only when the body message equals "Success" exactly. A null body
            // or any other message gives false and still completes normally.
            val contactMeResult = ContactMeResult(bodyMessage == "Success")
            emitter.onNext(contactMeResult)
            emitter.onComplete()
        }
    }
}
