package app.registration

import app.domain.Registration
import app.session.Session
import com.pritelor.core.model.MeetingId
import kotlinx.coroutines.flow.Flow

/**
 * The stored registrations (user database) and the sessions they are for (schedule database).
 */
interface EventDataSource {
    /** The serials of the sessions the user is registered to (or must attend). */
    suspend fun getRegisteredIds(): List<String>

    suspend fun set(item: Registration): Registration

    /** Stores the registrations, replacing all stored ones when clearExisting is set. */
    suspend fun set(items: List<Registration>, clearExisting: Boolean): List<Registration>

    /** The registrations with the private and invite sessions retagged with their types. */
    suspend fun getCorrectedRegistrations(items: List<Registration>): List<Registration>

    suspend fun getPrivateInviteSessionObjects(ids: List<String>): List<MeetingId>

    /** The registrations of the ids (all when null), again each time a database changes. */
    fun get(ids: Set<MeetingId>?): Flow<Flow<Registration>>

    suspend fun get(id: MeetingId): Registration

    /** The sessions of extraId and the ids that have a start and an end, by serial. */
    suspend fun getSessions(extraId: String, ids: List<String>): Map<String, Session>
}
