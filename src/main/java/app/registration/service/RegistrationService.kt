package app.registration.service

import app.domain.Registration
import com.pritelor.core.model.MeetingId

/**
 * The event's registration server: the user's registrations, and registering to or leaving a
 * session. Failures throw a RegistrationException with the server's message.
 */
interface RegistrationService {
    suspend fun getRegistrations(): List<Registration>

    /** Registers to the session (register) or cancels; gives the registration the server tells. */
    suspend fun setRegistration(id: MeetingId, register: Boolean): Registration
}
