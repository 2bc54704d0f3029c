package database.maintenance

import database.source.DataSource
import kotlinx.coroutines.flow.Flow

/**
 * Access to the current event database for the app's other parts: the current source, its
 * changes, and clearing it.
 */
interface DatabaseMaintenance {

    fun observeDataSource(): Flow<DataSource?>

    fun currentDataSource(): DataSource?

    fun clear(): Flow<Boolean>
}
