/*
 * Keeps at most one event database open, the one for the current event code, and publishes it
 * through a state flow. getDataSource opens the file named after the code when nothing matching is
 * open. importDatabase copies a new file beside the old one and swaps it in. Opening, closing and
 * swapping hold the object's lock.
 */
package schedule

import app.scheduledb.DatabaseStats
import com.pritelor.core.model.AppInfoProvider
import database.source.DataSource
import dataimport.CopyProgress
import datastore.DataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import net.sqlcipher.database.SQLiteDatabase
import java.io.File

/**
 * The schedule (event) database store: one database file per source (event code) under the cache
 * path, opened with SQLCipher; the current one is the current event's.
 */
class ScheduleDatabaseSetup(
    private val coroutineScope: CoroutineScope,
    private val cachePath: File,
    private val appInfoProvider: AppInfoProvider,
) : DataManager {

    /**
     * Null until a database opens, and again after it is closed or cleared; observers of
     * observeDataSource see each swap.
     */
    private val current = MutableStateFlow<DataSource?>(null)

    private class OpenedSource(
        override val id: String,
        override val key: String,
        override val database: SQLiteDatabase,
        override val session: DataSource.Session?,
    ) : DataSource

    /**
     * Source "abc" maps to abc.db under the cache path; an import first writes abc.db.tmp next to
     * it.
     */
    private fun fileFor(sourceId: String) = File(cachePath, "$sourceId.db")

    private fun currentSourceId(): String? = appInfoProvider.createAppInfo().eventCode

    @Synchronized
    private fun open(sourceId: String, rowCount: Long): DataSource? {
        // another caller may have opened it since its unlocked check: a second handle on the file would
        // close the first under a transaction and leave its lock held
        current.value?.takeIf { it.id == sourceId }?.let { return it }
        val file = fileFor(sourceId)
        // A missing file gives null, so openOrCreateDatabase is never reached to create an empty
        // one.
        if (!file.exists()) return null
        val database = SQLiteDatabase.openOrCreateDatabase(file, sourceId, null)
        // The stored user_version becomes the stats' version, or 0 if the query returns no row.
        // rowCount comes from the caller: 0 from getDataSource, the imported count from
        // importDatabase.
        val version = database.rawQuery("PRAGMA user_version", null).use { if (it.moveToFirst()) it.getLong(0) else 0L }
        // Built before the old handle is closed, so if opening throws above, the current source
        // stays published and open.
        val source = OpenedSource(sourceId, sourceId, database, DatabaseStats(version, rowCount))
        (current.value?.database as? SQLiteDatabase)?.close()
        current.value = source
        return source
    }

    /**
     * Calls getDataSource first, so collecting starts with the current event's database when its
     * file exists.
     */
    override fun observeDataSource(): Flow<DataSource?> {
        getDataSource()
        return current
    }

    override fun getDataSource(): DataSource? {
        val source = current.value
        val sourceId = currentSourceId()
        // A published source is kept when the code is empty or matches it. For example, with "a"
        // open, code "b" opens b.db and closes a's, while code "" keeps "a". With nothing open, an
        // empty code gives null.
        if (source != null && (sourceId.isNullOrEmpty() || source.id == sourceId)) return source
        return if (sourceId.isNullOrEmpty()) null else open(sourceId, 0)
    }

    @Synchronized
    override fun closeDatabases() {
        (current.value?.database as? SQLiteDatabase)?.close()
        current.value = null
    }

    override suspend fun clearDatabase(): Boolean {
        // Nothing open counts as success; otherwise the result is whether deleting the closed file
        // worked.
        val source = current.value ?: return true
        synchronized(this) {
            (source.database as? SQLiteDatabase)?.close()
            current.value = null
            return fileFor(source.id).delete()
        }
    }

    /**
     * Emits progress after each buffer written, then a final value marked done. A 150 KiB source
     * read in full 64 KiB buffers gives 64, 128 and 150 KiB, then done.
     */
    override fun importDatabase(request: DataManager.Operation.ImportRequest): Flow<CopyProgress> = flow {
        cachePath.mkdirs()
        val target = fileFor(request.sourceId)
        // The copy goes to a temporary file, so the live database is untouched until the swap.
        val temp = File(cachePath, "${request.sourceId}.db.tmp")
        val total = request.sourceData.length
        var copied = 0L
        request.sourceData.source.use { input ->
            temp.outputStream().use { output ->
                val buffer = ByteArray(64 * 1024)
                val stream = input.inputStream()
                while (true) {
                    val read = stream.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    copied += read
                    emit(CopyProgress(copied, total))
                }
            }
        }
        synchronized(this@ScheduleDatabaseSetup) {
            // Closing the matching source first is needed because open would otherwise return the
            // old handle early instead of reading the new file.
            if (current.value?.id == request.sourceId) {
                (current.value?.database as? SQLiteDatabase)?.close()
                current.value = null
            }
            target.delete()
            temp.renameTo(target)
            // Reopens the replaced file and publishes it with the import's row count.
            open(request.sourceId, request.databaseStats.rowCount)
        }
        emit(CopyProgress(copied, total, done = true))
    }
}
