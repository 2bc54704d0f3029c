/*
 * Finds registrations for sessions whose time range overlaps the candidate's session, but only for
 * a candidate not yet registered. It throws MandatoryRegistrationException when any overlapping
 * session has a mandatory registration.
 */
package app.recommendation.resolver

import app.registration.MandatoryRegistrationException
import app.domain.Registration
import app.registration.RegistrationStatus
import app.semantics.RegistrationSemantics
import app.registration.strings.RegistrationStringSource
import app.session.Session

/// This class checks what session a recommendation candidate overlaps with
open class CandidateResolver(
    private val dataSource: CandidateRepository,
    private val settings: RegistrationSemantics,
    private val strings: RegistrationStringSource
) {

    open suspend fun resolveDependencies(
        candidate: Registration,
        upcomingSessions: Map<String, Session>
    ): List<Registration> {
        // Any status other than NotRegistered yields no conflicts.
        if (candidate.status != RegistrationStatus.NotRegistered) {
            return emptyList()
        }

        val mutableList = mutableListOf<Registration>()
        // A candidate whose meeting ID is not a key of the map also yields an empty list.
        val mainKey = upcomingSessions[candidate.meetingId.id] ?: return mutableList

        // Overlap uses strict bounds, so a 10:00–11:00 session overlaps one from 10:30–12:00 but
        // not one that starts exactly at 11:00.
        upcomingSessions.values.forEach { upcomingKey ->
            if (mainKey.id != upcomingKey.id && mainKey.timeStart < upcomingKey.timeStop && upcomingKey.timeStart < mainKey.timeStop) {
                dataSource.fetchRegistration(upcomingKey.id)?.let { registration ->
                    when (registration.status) {
                        RegistrationStatus.Mandatory -> {
                            // Throwing discards any conflicts already collected.
                            throw MandatoryRegistrationException(strings.getConflictMandatoryAlertMessage())
                        }
                        else -> {}
                    }
                    mutableList += registration
                }
            }
        }

        return mutableList
    }
}
