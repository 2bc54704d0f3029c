/*
 * Implements the registration service over a proxy API, using the external account's user id and
 * token. getRegistrations lists the user's registrations for the configured event code, and
 * setRegistration registers or cancels one session. Both throw RegistrationException when the call
 * fails.
 */
package ve

import app.core.SyncPrefs
import app.domain.Registration
import app.proxy.api.ProxyApiServiceProvider
import app.registration.RegistrationStatus
import app.registration.proxy.ProxyRegistrationRequest
import app.registration.service.RegistrationService
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import com.pritelor.registration.api.RegistrationException
import com.selbero.azimov.model.Event

/**
 * The registration service of the proxy: the user's registrations from
 * GET /{version}/registrations/{event_code}, and register/cancel through
 * PUT /{version}/registrations/{event_code}/{action}, signed in with the external account. The
 * proxy names a session by its original serial.
 */
class ModuleConfigImpl(private val provider: ProxyApiServiceProvider = ProxyApiServiceProvider(authenticated = true)) : RegistrationService {

    override suspend fun getRegistrations(): List<Registration> {
        val config = provider.config
        val response = provider.apiService.getRegistration(config.proxyVersion, config.eventCode,
            SyncPrefs.getExternalUserId(), SyncPrefs.getExternalToken())
        val body = response.body()
        // A call fails on a non-success HTTP status, an empty body or a nonzero errorCode; the
        // body's message is used, or the HTTP status message when there is none.
        if (!response.isSuccessful || body == null || body.errorCode != 0) {
            throw RegistrationException(message = body?.message ?: response.message())
        }
        // Entries whose event id maps to a serial of zero or below are dropped; the rest become
        // session ids holding the serial as text.
        return body.data?.registrations.orEmpty().mapNotNull { entry ->
            val serial = Event.getSerialByName(entry.eventId)
            if (serial > 0) Registration(MeetingId(SESSION, serial.toString()), statusOf(entry.status)) else null
        }
    }

    override suspend fun setRegistration(id: MeetingId, register: Boolean): Registration {
        val config = provider.config
        // The meeting id must be numeric text, since toLong throws otherwise.
        val event = Event(id.id.toLong())
        val request = ProxyRegistrationRequest(SyncPrefs.getExternalUserId(), SyncPrefs.getExternalToken(),
            ProxyRegistrationRequest.RequestData(event.originalSerial, event.typeCode, event.detailsDisplayType))
        val response = provider.apiService.updateRegistration(config.proxyVersion, config.eventCode,
            if (register) "register" else "cancel", request)
        val body = response.body()
        if (!response.isSuccessful || body == null || body.errorCode != 0) {
            throw RegistrationException(message = body?.message ?: response.message())
        }
        // The result keeps the id that was passed in, with the status the proxy reports.
        return Registration(id, statusOf(body.registration?.status))
    }

    /**
     * Maps the proxy's status words. Null or any other word, such as "Cancelled", becomes
     * NotRegistered, and "Waitlisted" maps to WaitListed.
     */
    private fun statusOf(status: String?): RegistrationStatus = when (status) {
        "Registered" -> RegistrationStatus.Registered
        "Waitlisted" -> RegistrationStatus.WaitListed
        "Mandatory" -> RegistrationStatus.Mandatory
        "Invited" -> RegistrationStatus.Invited
        else -> RegistrationStatus.NotRegistered
    }

    private companion object {
        val SESSION = EventType("session")
    }
}
