package dbload

import app.scheduledb.ScheduleDatabaseAssetUseCase
import database.maintenance.DatabaseMaintenance
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import network.access.NetworkAccess
import progress.DefaultProgress
import progress.LoadProgress

/**
 * Makes the current event's database ready: it is up to date when the store already holds it,
 * updated when the bundled copy of it was imported, and unavailable otherwise.
 */
class DatabaseLoad(
    private val store: DatabaseMaintenance,
    private val assetCopier: ScheduleDatabaseAssetUseCase?,
) {

    /**
     * The database to load, and the network request of a load that failed before, if any.
     */
    data class Request(val databaseName: String, val previousRequest: NetworkAccess.Request?)

    sealed class State {
        object Started : State()
        data class Progress(val progress: LoadProgress) : State()
        data class NetworkFailure(val failure: NetworkAccess.Result.Failure) : State()
        object Unavailable : State()
        object Updated : State()
        object UpToDate : State()
        data class Failed(val error: Throwable) : State()
    }

    fun load(request: Request): Flow<State> = flow {
        emit(State.Started)
        if (store.currentDataSource() != null) {
            emit(State.UpToDate)
            return@flow
        }
        if (assetCopier != null && request.databaseName.isNotEmpty()) {
            assetCopier.copyAsset(request.databaseName).collect { copy ->
                if (copy.total > 0) {
                    emit(State.Progress(DefaultProgress((copy.copied * 100 / copy.total).toInt())))
                }
            }
        }
        emit(if (store.currentDataSource() != null) State.Updated else State.Unavailable)
    }.catch { emit(State.Failed(it)) }
}
