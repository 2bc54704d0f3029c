package app.recommendation.resolver

import app.domain.Registration
import app.registration.EventDataSource
import app.registration.RegistrationStatus
import app.registration.service.RegistrationService
import app.session.Session
import cg.RegistrationAuth.AuthState
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

/**
 * The user's session registrations: kept in the user database, fetched from and sent to the
 * registration server; each change made here is told to observeRegistrationUpdates.
 */
open class CandidateRepository(
    private val registrationService: RegistrationService,
    private val dataSource: EventDataSource,
    private val scope: CoroutineScope
) {
    private val updates = PublishSubject.create<Registration>()

    private val statuses = mutableSetOf<AuthState>()

    /** The stored registration of a session (by serial) that the user holds, or null. */
    open suspend fun fetchRegistration(sessionId: String): Registration? =
        runCatching { dataSource.get(MeetingId(EventType("session"), sessionId)) }.getOrNull()
            ?.takeIf { it.status in HELD }

    /** The registration of the id. */
    open suspend fun get(id: MeetingId): Registration = dataSource.get(id)

    /** The session of sessionId and the sessions the user holds, by serial. */
    open suspend fun getSessions(sessionId: String): Map<String, Session> =
        dataSource.getSessions(sessionId, dataSource.getRegisteredIds())

    /** All stored registrations, again each time a database changes. */
    @OptIn(ExperimentalCoroutinesApi::class)
    open fun observeRegistrations(): Flow<Registration> = dataSource.get(null).flatMapLatest { it }

    open fun observeRegistrationUpdates(): Observable<Registration> = updates

    /** The sign-in states that the registrations were fetched under. */
    open fun getStatuses(): Collection<AuthState> = statuses.toList()

    /** Replaces the stored registrations with the server's. */
    open suspend fun sync(): List<Registration> {
        val registrations = dataSource.getCorrectedRegistrations(registrationService.getRegistrations())
        val stored = dataSource.set(registrations, true)
        statuses += AuthState.Authenticated
        stored.forEach(updates::onNext)
        return stored
    }

    /** Starts a sync in the background. */
    open fun syncLater() {
        scope.launch { runCatching { sync() } }
    }

    /** Registers to or leaves a session on the server, and stores what it answers. */
    open suspend fun setRegistration(id: MeetingId, register: Boolean): Registration {
        val registration = dataSource.set(registrationService.setRegistration(id, register))
        updates.onNext(registration)
        return registration
    }

    private companion object {
        val HELD = setOf(RegistrationStatus.Registered, RegistrationStatus.WaitListed,
            RegistrationStatus.Mandatory, RegistrationStatus.Invited)
    }
}
