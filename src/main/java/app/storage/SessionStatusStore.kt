/*
 * Saves session statuses to the SessionStatus table and reads statuses back for given meetings
 * from the SQLCipher database that databaseProvider returns. Each call fetches the database
 * through getDatabaseProvider. A null database turns a save into a no-op and a read into an empty
 * list. SQLiteExceptions are logged, not thrown. The protected open hooks let subclasses replace
 * the provider, the insert and the query.
 */
package app.storage

import android.content.ContentValues
import app.extensions.rawQuery
import catalog.SessionStatus
import com.pritelor.core.model.MeetingId
import app.util.LogUtil
import app.util.SqlQuery
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import sessionstatus.data.SessionStatusLocalSource

open class SessionStatusStore(private val databaseProvider: () -> SQLiteDatabase?) : SessionStatusLocalSource {
    override suspend fun saveStatuses(statuses: List<SessionStatus>) {
        val database: SQLiteDatabase? = getDatabaseProvider().invoke()
        if (database != null) {
            database.beginTransaction()
            try {
                for (sessionStatus in statuses) {
                    insertStatus(database, sessionStatus)
                }

                // This line is reached only if every insert succeeded. Otherwise endTransaction
                // rolls back the whole batch, so one bad row drops all statuses of that call.
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                LogUtil.logDebug(database.toString(), "SQLException:  " + e.message)
            } finally {
                database.endTransaction()
            }
        }
    }

    override suspend fun fetchStatuses(meetings: List<MeetingId>): List<Pair<MeetingId, String>> {
        if (meetings.isEmpty()) {
            return emptyList()
        }

        // Keyed by id string; if two MeetingIds share an id, associateBy keeps the later one.
        val ids = meetings.associateBy({ it.id }, { it })

        val database = getDatabaseProvider().invoke() ?: return emptyList()
        val result = mutableListOf<Pair<MeetingId, String>>()

        database.beginTransaction()
        try {
            val query = buildStatusQuery()
            database.rawQuery(query).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    // Column 0 is the event serial and column 1 the status. Rows for serials that
                    // were not requested are skipped.
                    val meeting = ids[id]
                    if (meeting != null) {
                        result.add(meeting to cursor.getString(1))
                    }
                }
            }
        } catch (e: SQLiteException) {
            LogUtil.logDebug(database.toString(), "SQLException:  " + e.message)
            // On error the caller gets an empty list, never the rows read before the failure.
            return emptyList()
        } finally {
            database.endTransaction()
        }
        return result
    }

    protected open fun getDatabaseProvider(): () -> SQLiteDatabase? {
        return databaseProvider
    }

    protected open fun insertStatus(database: SQLiteDatabase, sessionStatus: SessionStatus) {
        val status = ContentValues()
        status.put("uid", sessionStatus.uid)
        status.put("status", sessionStatus.status)
        // CONFLICT_REPLACE deletes a conflicting row and inserts the new one. When the table makes
        // uid unique, a uid saved twice keeps the latest status.
        database.insertWithOnConflict("SessionStatus", null, status, SQLiteDatabase.CONFLICT_REPLACE)
    }

    protected open fun buildStatusQuery(): SqlQuery {
        val rawQuery = SqlQuery.Builder()
            .table("event")
            .columns(arrayOf("event.serial", "status"))
            .build()
        // The first SELECT takes the status from SessionStatus, matched through original_serial.
        // The second SELECT takes the session_status data extension only for events the first did
        // not cover. Example: if one event has SessionStatus status full and extension value open,
        // only full is returned.
        rawQuery.appendSql(" LEFT JOIN SessionStatus ON uid = event.original_serial")
        rawQuery.appendSql("WHERE status IS NOT NULL")
        rawQuery.appendSql("UNION")
        rawQuery.appendSql("SELECT event.serial, data_extensions.value")
        rawQuery.appendSql("FROM event ")
        rawQuery.appendSql("LEFT JOIN data_extensions ON data_extensions.serial_ref = event.serial")
        rawQuery.appendSql("WHERE (key IS \"session_status\")")
        rawQuery.appendSql("AND event.serial NOT IN (")
        rawQuery.appendSql("SELECT event.serial FROM event")
        rawQuery.appendSql("LEFT JOIN SessionStatus ON uid = event.original_serial")
        rawQuery.appendSql("WHERE status IS NOT NULL)")
        rawQuery.appendSql("AND data_extensions.value IS NOT NULL")
        return rawQuery
    }
}
