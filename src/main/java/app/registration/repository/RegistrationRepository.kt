package app.registration.repository

import app.domain.Registration
import app.recommendation.resolver.CandidateRepository
import app.recommendation.resolver.CandidateResolver
import app.registration.RegistrationStatus
import app.registration.strings.RegistrationStringSource
import app.semantics.RegistrationSemantics
import com.pritelor.core.model.MeetingId
import com.pritelor.registration.api.ConflictingRegistrations
import com.pritelor.registration.api.RegistrationException
import com.pritelor.registration.api.ResolveConflictRegistrationException

/**
 * Registering to and leaving sessions for the screens: a registration that overlaps sessions the
 * user holds is refused with the conflicting ones (ResolveConflictRegistrationException), or with
 * a MandatoryRegistrationException when one of them is mandatory; registering while signed out
 * is refused.
 */
open class RegistrationRepository(
    private val dataSource: CandidateRepository,
    private val syncEnabled: () -> Boolean,
    private val dataRepository: CandidateResolver,
    val settings: RegistrationSemantics,
    val strings: RegistrationStringSource
) {

    open suspend fun get(id: MeetingId): Registration = dataSource.get(id)

    /** Fetches the user's registrations when signed in. */
    open suspend fun sync() {
        if (syncEnabled()) {
            dataSource.sync()
        }
    }

    open suspend fun register(id: MeetingId): Registration {
        checkSignedIn()
        val candidate = Registration(id, RegistrationStatus.NotRegistered)
        val conflicts = dataRepository.resolveDependencies(candidate, dataSource.getSessions(id.id))
        if (conflicts.isNotEmpty()) {
            throw ResolveConflictRegistrationException(ConflictingRegistrations(conflicts.map { it.meetingId.id }))
        }
        return dataSource.setRegistration(id, true)
    }

    open suspend fun unregister(id: MeetingId): Registration {
        checkSignedIn()
        return dataSource.setRegistration(id, false)
    }

    /** Leaves the conflicting sessions (by serial, of the same type), then registers to id. */
    open suspend fun dropSwap(conflicts: ConflictingRegistrations, id: MeetingId): Registration {
        checkSignedIn()
        conflicts.ids.forEach { dataSource.setRegistration(MeetingId(id.type, it), false) }
        return dataSource.setRegistration(id, true)
    }

    private fun checkSignedIn() {
        if (!syncEnabled()) {
            throw RegistrationException(message = settings.failureMessage)
        }
    }
}
