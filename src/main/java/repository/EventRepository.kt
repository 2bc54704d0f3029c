package repository

import app.event.data.EventDto
import app.event.data.RepositoryResult
import kotlinx.coroutines.flow.Flow

/**
 * The app's events: kept in the app database and refreshed from the event API.
 */
interface EventRepository {
    fun observeEvents(): Flow<List<EventDto>>

    suspend fun refreshEvents(): Boolean

    suspend fun refreshEventsWithResult(): RepositoryResult

    suspend fun saveEvent(event: EventDto)
}
