/*
 * Fulfils DatabaseMaintenance by forwarding to DataManager. clear runs clearDatabase again on each
 * collection of its cold flow and emits the result.
 */
package app.scheduledb

import database.maintenance.DatabaseMaintenance
import datastore.DataManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ScheduleDatabaseAccessUseCase(private val databaseManager: DataManager) : DatabaseMaintenance {

    override fun observeDataSource() = databaseManager.observeDataSource()

    override fun currentDataSource() = databaseManager.getDataSource()

    override fun clear(): Flow<Boolean> = flow {
        emit(databaseManager.clearDatabase())
    }
}
