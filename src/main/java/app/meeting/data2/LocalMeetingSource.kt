/*
 * Stores meetings and their extras in a SQLCipher database and reads them back. Writes go through
 * replaceMeetings, which upserts each meeting with insertMeeting inside one transaction and then
 * deletes the rows no longer listed. Each upsert that yields a row id also rewrites that meeting's
 * meeting_extra rows, linked by serial = meeting._id. Reads use SQL from the build methods, whose
 * column order must match the fixed cursor indexes in readMeeting and fetchMeetingExtras. The
 * database is taken from databaseProvider on every call, and a null database makes each operation
 * return empty or do nothing.
 */
package app.meeting.data2

import android.content.ContentValues
import android.database.Cursor
import app.extensions.rawQuery
import app.meeting.meetingType
import meeting.DataExtension
import meeting.Meeting
import meeting.MeetingLocalSource
import app.time.CursorDates
import app.util.DateUtil
import app.util.LogUtil
import app.util.SqlQuery
import com.pritelor.core.model.MeetingId
import java.util.Date
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Query building, row mapping and the per-meeting write are open, so a subclass can override them
 * without changing the public fetch and replace flow.
 */
open class LocalMeetingSource constructor(
    protected open val databaseProvider: () -> SQLiteDatabase?
) : MeetingLocalSource {

    /**
     * Rows are emitted into a flow that toList collects, so meetings read before an SQLException
     * are still returned. Rows whose start or end time cannot be read are skipped through
     * readMeeting's null.
     */
    override suspend fun fetchMeetings(): List<Meeting> = flow<Meeting> {
        val database = databaseProvider() ?: return@flow
        try {
            val cursor = database.rawQuery(buildMeetingQuery())
            cursor.use {
                while (cursor.moveToNext()) {
                    readMeeting(cursor)?.let { emit(it) }
                }
            }
        } catch (sqlException: SQLException) {
            LogUtil.logDebug(
                "DefaultLocalMeetingSource",
                "Error when reading meetings from user db: ${sqlException.message}"
            )
        }
    }.toList()

    override suspend fun fetchMeetingExtras(meetingIds: List<MeetingId>): List<DataExtension> {
        // Ids of another type are dropped, and if none remain the database is never opened.
        val validIds = meetingIds.filter { it.type == meetingType }
        if (validIds.isEmpty()) {
            return emptyList()
        }
        val database = databaseProvider() ?: return emptyList()
        database.beginTransaction()
        try {
            val cursor = database.rawQuery(buildMeetingIdsQuery(validIds))
            val extras = mutableListOf<DataExtension>()
            cursor.use {
                while (cursor.moveToNext()) {
                    val key = cursor.getString(1)
                    val value = cursor.getString(2)
                    val title = cursor.getString(3)
                    val subtitle = cursor.getString(4)
                    val pictureUrl = cursor.getString(5)
                    // Index projection.size (6) is the meeting.original_id column appended after
                    // the six extra columns, so each extension carries its meeting's original id.
                    // Index 0, meeting_extra.serial, is not read.
                    val serial = cursor.getString(MeetingExtraColumns.projection.size)

                    val dataExtension = DataExtension(serial, key, value, title, subtitle, pictureUrl)
                    extras.add(dataExtension)
                }
            }
            // Returning inside try still runs the finally block, so the transaction is ended
            // before the list is handed back.
            return extras
        } catch (e: SQLiteException) {
            LogUtil.logDebug("$database", "SQLException:  ${e.message}")
        } finally {
            database.endTransaction()
        }
        // Reached only after an SQLiteException; other exceptions propagate once endTransaction
        // has run.
        return emptyList()
    }

    override suspend fun replaceMeetings(meetings: List<Meeting>) {
        val database = databaseProvider() ?: return
        database.beginTransaction()
        try {
            val ids = meetings.map { database.insertMeeting(it) }
            // A meeting whose write failed contributes -1, so its existing row is kept by its
            // original_id instead. An empty list gives "NOT IN ()", which removes every row.
            val inIds = ids.joinToString(",")
            // Example: ids [5, -1, 7], where the second meeting has originalId "b", deletes the
            // rows matching _id NOT IN (5,-1,7) AND original_id NOT IN (?), with "b" bound to the
            // placeholder.
            val failedOriginalIds = meetings.filterIndexed { index, _ -> ids[index] == -1L }.map { it.originalId }
            val keepFailed = if (failedOriginalIds.isEmpty()) "" else
                " AND original_id NOT IN (${failedOriginalIds.joinToString(",") { "?" }})"

            // Delete all rows that are not present in the list
            database.delete("meeting", "_id NOT IN ($inIds)$keepFailed", failedOriginalIds.toTypedArray())

            // All changes will only be committed when endTransaction() is called so we set them as successes
            database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            // setTransactionSuccessful was not reached, so endTransaction rolls back every insert,
            // update and delete made in this call.
            LogUtil.logDebug("$database", "SQLException:  ${e.message}")
        } finally {
            database.endTransaction()
        }
    }

    protected open fun buildMeetingQuery(): SqlQuery = SqlQuery.Builder()
        .table("meeting")
        .columns(MeetingColumns.projection)
        .build()

    /**
     * The join matches meeting._id to meeting_extra.serial and appends meeting.original_id as the
     * last column, which fetchMeetingExtras reads by index. If no id has meetingType, the clause
     * becomes "in ()".
     */
    protected open fun buildMeetingIdsQuery(meetingIds: List<MeetingId>): SqlQuery {
        // Quotes inside an id are doubled so the id stays a single SQL string literal
        val validIds = meetingIds.filter { it.type == meetingType }
            .joinToString { "'${it.id.toString().replace("'", "''")}'" }
        return SqlQuery.Builder()
            .table("meeting INNER JOIN meeting_extra ON _id = serial")
            .columns(MeetingExtraColumns.projection + "meeting.original_id")
            .where("meeting.original_id in ($validIds)")
            .build()
    }

    /**
     * Indexes follow MeetingColumns.projection: 0 original_id, 1 name, 2 start_time, 3 end_time, 4
     * location. A meeting is built only when both times can be read.
     */
    protected open fun readMeeting(cursor: Cursor): Meeting? {
        val startTime = CursorDates.readZonedDateTime(cursor, 2)
        val endTime = CursorDates.readZonedDateTime(cursor, 3)
        return if (startTime != null && endTime != null) {
            val name = cursor.getString(1)
            val location = cursor.getString(4)
            val originalId = cursor.getString(0)
            Meeting(name, startTime, endTime, originalId, location)
        } else null
    }

    /**
     * Upserts one meeting by original_id and rewrites its extras. Returns the meeting's _id, or -1
     * if neither the insert nor the update yields a row. replaceMeetings calls it inside its open
     * transaction.
     */
    protected open fun SQLiteDatabase.insertMeeting(meeting: Meeting): Long {
        // Times are stored as UTC strings formatted by DateUtil.
        val startTime = DateUtil.formatUtc(Date.from(meeting.startTime.toInstant()))
        val endTime = DateUtil.formatUtc(Date.from(meeting.endTime.toInstant()))

        val row = ContentValues().apply {
            put("original_id", meeting.originalId)
            put("start_time", startTime)
            put("end_time", endTime)
            put("name", meeting.name)
            put("location", meeting.location)
            put("color", meeting.color)
            put("top_right_image", meeting.topRightImage)
            put("description", meeting.description)
        }

        val rowId: Long = try {
            // Update or add row to database
            insertOrThrow("meeting", null, row)
        } catch (nonUniqueIdException: SQLException) {
            // Any SQLException from the insert leads here, and the existing row is overwritten by
            // matching original_id.
            try {
                updateWithOnConflict(
                    "meeting",
                    row,
                    "original_id=?",
                    arrayOf(meeting.originalId),
                    SQLiteDatabase.CONFLICT_REPLACE
                )
                // You cannot rely on lastInsertRowId when using UPDATE.
                // You should instead always do a separate select to get the rowid of whatever record you updated.
                query("meeting", arrayOf("_id"), "original_id=?", arrayOf(meeting.originalId), null, null, null)
                    .use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else -1L }
            } catch (exception: SQLException) {
                -1L
            }
        }

        // Old extras are removed even when the meeting now has none, so a null extras list clears
        // them.
        if (rowId != -1L) {
            // Delete the corresponding rows from 'meeting_extra' table
            delete("meeting_extra", "serial=?", arrayOf("$rowId"))

            // Add extra info from this meeting to 'meeting_extra' table
            val extras = meeting.extras ?: emptyList()
            for (extra in extras) {
                val extraRow = ContentValues().apply {
                    put("serial", rowId)
                    put("key", extra.key)
                    put("value", extra.value)
                    put("title", extra.title)
                    put("subtitle", extra.subtitle)
                    put("picture_url", extra.pictureUrl)
                }
                insertWithOnConflict("meeting_extra", null, extraRow, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }

        return rowId
    }
}
