package app.scheduledb

import android.content.res.AssetManager
import dataimport.CopyProgress
import dataimport.CopyProgressStates
import dataimport.StreamSource
import datastore.DataManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import okio.buffer
import okio.source

class ScheduleDatabaseAssetUseCase(
    private val assetManager: AssetManager,
    private val databaseManager: DataManager,
) {
    suspend fun copyAsset(sourceId: String): Flow<CopyProgress> = flow {
        // This matches the name before the first dot, so "abc.db" and "abc.db.zip" both match
        // sourceId "abc". When nothing matches or the folder cannot be listed, the flow
        // completes without emitting. A failure to list, open or import is passed on to the
        // collector.
        val fileName = assetManager.list("databases")?.firstOrNull {
            sourceId == it.substringBefore(".")
        } ?: return@flow

        emit(CopyProgressStates.IDLE)
        emitAll(
            databaseManager.importDatabase(
                DataManager.Operation.ImportRequest(
                    sourceData = assetManager.open("databases/$fileName").let { inputStream ->
                        StreamSource(inputStream.source().buffer(), -1)
                    },
                    sourceId = sourceId,
                    databaseStats = DatabaseStats(rowCount = 0),
                ),
            ),
        )
    }
}
