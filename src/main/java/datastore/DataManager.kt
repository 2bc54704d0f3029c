package datastore

import app.scheduledb.DatabaseStats
import database.source.DataSource
import dataimport.CopyProgress
import dataimport.StreamSource
import kotlinx.coroutines.flow.Flow

/**
 * Keeps the event database: opens the current one, imports a new one from a stream and clears it.
 */
interface DataManager {

    fun observeDataSource(): Flow<DataSource?>

    fun getDataSource(): DataSource?

    suspend fun clearDatabase(): Boolean

    /**
     * Closes the open database; it is opened again when next asked for.
     */
    fun closeDatabases()

    fun importDatabase(request: Operation.ImportRequest): Flow<CopyProgress>

    sealed class Operation {
        data class ImportRequest(
            val sourceData: StreamSource,
            val sourceId: String,
            val databaseStats: DatabaseStats,
        ) : Operation()
    }
}
