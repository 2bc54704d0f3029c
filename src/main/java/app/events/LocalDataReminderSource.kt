/*
 * Reads and writes reminder state in two SQLCipher databases that arrive through RxJava
 * observables: a schedule database with an `event` table and a user database with the reminders
 * table. Each access waits for the first emitted database and runs one statement inside a
 * transaction. A SQLiteException is logged, then either rethrown as ReminderDataException or
 * turned into a null or failed result. The reminder flow merges three sources in order: due timed
 * sessions become disabled reminders, stored rows keep their saved status, and requested ids left
 * over become ReminderOff.
 */
package app.events

import android.content.ContentValues
import android.database.Cursor
import app.reminders.config.ReminderConfig
import app.database.readDateTime
import app.errors.ReminderDataException
import app.extensions.rawQuery
import app.reminder2.Reminder
import app.reminder2.ReminderStatus
import app.reminder2.Session
import app.util.LogUtil
import app.util.SqlQuery
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import com.pritelor.reminders.feature.data.local.RemindersTable
import java.time.Instant
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import io.reactivex.Observable
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import kotlinx.coroutines.rx2.awaitFirst

/**
 * The clock comes from currentTimeProvider, which isDue calls once for each event row the flow
 * reads.
 */
class LocalDataReminderSource(
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>,
    private val config: ReminderConfig,
    private val currentTimeProvider: () -> Instant
) : EventRepository {

    override suspend fun findEventsByIds(
        ids: List<String>
    ): List<Session> {
        // Each id is single-quoted with inner quotes doubled, so ids `a'b` and `7` give the
        // condition `event.serial in ('a''b', '7')`.
        val query = SqlQuery.Builder()
            .table("event")
            .columns(EventFields.keys)
            .where("event.serial in (")
            .where(ids.joinToString { "'${it.replace("'", "''")}'" })
            .where(")")
            .build()
        val sessions = ArrayList<Session>()

        val eventsDatabase = scheduleDatabase.awaitFirst()
        // The transaction covers only the rawQuery call, and the cursor is read after
        // endTransaction.
        eventsDatabase.beginTransaction()
        var cursor: Cursor? = null
        try {
            cursor = eventsDatabase.rawQuery(query)
            eventsDatabase.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            LogUtil.error(eventsDatabase.toString(), "SQLException:  " + e.message)
            throw ReminderDataException(cause = e)
        } finally {
            eventsDatabase.endTransaction()
        }
        // A failed query throws above, so the loop only reads a cursor that the query returned.
        cursor.use {
            while (it != null && it.moveToNext()) {
                val id = it.getString(0)
                val title = it.getString(1)
                val timeStart = it.readDateTime(2)
                // Rows with a null name or an unparseable start time are dropped, so the result
                // can be shorter than ids.
                if (title != null && timeStart != null) {
                    sessions.add(
                        Session(
                            id = id,
                            title = title,
                            timeStart = timeStart
                        )
                    )
                }
            }
        }
        return sessions
    }

    /**
     * Deletes the reminders rows whose id equals the argument and returns how many were deleted.
     * It returns null when the delete throws SQLiteException, which is logged but not rethrown;
     * the transaction then ends without the success flag.
     */
    override suspend fun countEvents(
        id: Int
    ): Int? {
        val eventDatabase = userDatabase.awaitFirst()
        var deleted: Int? = null
        eventDatabase.beginTransaction()
        try {
            deleted = eventDatabase.delete(
                RemindersTable.reminders,
                "id=?",
                arrayOf(id.toString())
            )
            eventDatabase.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            LogUtil.error(eventDatabase.toString(), "SQLException:  " + e.message)
        } finally {
            eventDatabase.endTransaction()
        }
        return deleted
    }

    override suspend fun getEventIds(): List<String> {
        // Only rows whose status equals the ReminderOn constant are selected, with the constant's
        // string form inlined as a quoted literal.
        val query = SqlQuery.Builder()
            .table(RemindersTable.reminders)
            .columns(arrayOf("id"))
            .where("status in (")
            .where("'${ReminderStatus.ReminderOn}'")
            .where(")")
            .build()
        val ids = ArrayList<String>()
        val eventsDatabase = userDatabase.awaitFirst()

        eventsDatabase.beginTransaction()
        var cursor: Cursor? = null
        try {
            cursor = eventsDatabase.rawQuery(query)
            eventsDatabase.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            LogUtil.error(eventsDatabase.toString(), "SQLException:  " + e.message)
            throw ReminderDataException(cause = e)
        } finally {
            eventsDatabase.endTransaction()
        }
        cursor.use {
            while (it != null && it.moveToNext()) {
                ids.add(it.getString(0))
            }
        }
        return ids
    }

    override suspend fun saveEvent(
        reminder: Reminder
    ): Reminder {
        // A reminder with a null status is returned unchanged and nothing is written.
        return reminder.status?.let { status ->
            val values = ContentValues().apply {
                put(
                    "id",
                    reminder.objectIdentifier.id
                )
                put(
                    "type",
                    reminder.objectIdentifier.type.name
                )
                put(
                    "status",
                    status.name
                )
            }
            val eventsDatabase = userDatabase.awaitFirst()
            eventsDatabase.beginTransaction()
            var result: Long? = null
            try {
                // CONFLICT_REPLACE makes an existing row with the same key be replaced, so saving
                // twice updates the row instead of failing.
                result = eventsDatabase.insertWithOnConflict(
                    RemindersTable.reminders,
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
                eventsDatabase.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                LogUtil.error(eventsDatabase.toString(), "SQLException:  " + e.message)
            } finally {
                eventsDatabase.endTransaction()
            }

            // result stays null if the insert threw and is -1 if SQLite rejected it; both cases
            // throw ReminderDataException, while any non-negative row id returns the input
            // reminder.
            result?.takeIf { it >= 0 }?.let { reminder }
                ?: throw ReminderDataException()
        } ?: reminder
    }

    override fun observeEvents(
        meetingIds: List<MeetingId>?
    ) = buildSessionFlow(meetingIds)

    /**
     * Returns only the first emission of the flow. For a due timed session this is the disabled
     * reminder typed `session`, whatever type was requested.
     */
    override suspend fun fetchEvent(
        meetingId: MeetingId
    ) = observeEvents(listOf(meetingId))
        .first()

    private fun buildSessionFlow(
        identifiers: List<MeetingId>?
    ): Flow<Reminder> {
        return flow {
            // Holds the requested ids not yet emitted, so each source can remove what it has
            // already answered.
            val idsToSent = identifiers?.toMutableSet() ?: mutableSetOf()
            val eventTypesWithTimes = setOf(
                EventType("session"),
                EventType("private_session"),
                EventType("invite_session"),
            )
            // Only timed types with numeric ids enter this unquoted list: session 42,
            // invite_session x1 and note 7 give `42`.
            val sessionIds = identifiers
                ?.filter { it.type in eventTypesWithTimes && it.id.toLongOrNull() != null }
                ?.joinToString { it.id }
            try {
                val query = SqlQuery.Builder().apply {
                    table("event")
                    columns(
                        arrayOf(
                            "event.serial",
                            "event.name",
                            "event.time_start"
                        )
                    )
                    // With null identifiers there is no condition, and every event row is checked.
                    if (sessionIds != null) {
                        where("event.serial in ($sessionIds)")
                    }
                }.build()

                val eventsDatabase = scheduleDatabase.awaitFirst()
                eventsDatabase.beginTransaction()
                var sessionsCursor: Cursor? = null
                try {
                    sessionsCursor = eventsDatabase.rawQuery(query)
                    eventsDatabase.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    LogUtil.error(eventsDatabase.toString(), "SQLException:  " + e.message)
                    throw ReminderDataException(cause = e)
                } finally {
                    eventsDatabase.endTransaction()
                }
                sessionsCursor?.use { cursor ->
                    while (cursor.moveToNext()) {
                        // Events whose reminder time has not arrived are skipped and may still be
                        // answered later from the saved rows or as ReminderOff.
                        if (!isDue(cursor.readDateTime(2))) continue
                        val serial = cursor.getString(0)
                        // One due serial yields three disabled reminders, one per timed type, and
                        // removes all three ids from the pending set.
                        eventTypesWithTimes.forEach { type ->
                            MeetingId(type, serial).let { id ->
                                idsToSent.remove(id)
                                emit(
                                    Reminder(
                                        id,
                                        status = ReminderStatus.ReminderDisabled
                                    )
                                )
                            }
                        }
                    }
                }

                val querySavedReminders = SqlQuery.Builder().apply {
                    table(RemindersTable.reminders)
                    columns(RemindersTable.columns)
                    // Null identifiers query every saved reminder. Otherwise the condition uses
                    // all requested types but only the ids still pending.
                    if (identifiers != null) {
                        val queryTypes = identifiers
                            .map { it.type.name }
                            .joinToString { "'${it.replace("'", "''")}'" }
                        // Ids already emitted as disabled sessions are left out here, so their
                        // saved rows are not read again.
                        val queryIds = idsToSent
                            .joinToString { "'${it.id.replace("'", "''")}'" }
                        where("type in ($queryTypes)")
                        where(" AND ")
                        where("id in ($queryIds)")
                    }
                }.build()

                val reminderDatabase = userDatabase.awaitFirst()
                reminderDatabase.beginTransaction()
                var remindersCursor: Cursor? = null
                try {
                    remindersCursor = reminderDatabase.rawQuery(querySavedReminders)
                    reminderDatabase.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    LogUtil.error(reminderDatabase.toString(), "SQLException:  " + e.message)
                    throw ReminderDataException(cause = e)
                } finally {
                    reminderDatabase.endTransaction()
                }
                remindersCursor?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val eventId = cursor.getString(0)
                        val eventType = cursor.getString(1)
                        val status = cursor.getString(2)
                        val meetingId = MeetingId(EventType(eventType), eventId)
                        // Unknown stored status values fall back to a disabled reminder
                        val eventStatus = try {
                            ReminderStatus.valueOf(status)
                        } catch (e: IllegalArgumentException) {
                            ReminderStatus.ReminderDisabled
                        }
                        // Removing the id keeps the final loop from also emitting ReminderOff for
                        // it.
                        idsToSent.remove(meetingId)
                        emit(
                            Reminder(
                                objectIdentifier = meetingId,
                                status = eventStatus
                            )
                        )
                    }
                }
            } catch (e: SQLException) {
                // SQLException from the reminders or events queries is wrapped as
                // ReminderDataException. The ReminderDataException thrown above is not a
                // SQLException and passes through.
                throw ReminderDataException(cause = e)
            }

            // Requested ids that neither query answered are reported as ReminderOff. For example,
            // requesting note 7 with no saved row emits note 7 as ReminderOff.
            idsToSent.forEach { meetingId ->
                emit(
                    Reminder(
                        objectIdentifier = meetingId,
                        status = ReminderStatus.ReminderOff
                    )
                )
            }
        }
    }

    // True once the configured reminder lead time before the start has passed
    private fun isDue(
        time: ZonedDateTime?
    ): Boolean {
        // With reminderOffsetMinutes set to 15 and a start of 10:00, the start minus the offset is
        // 09:45, so this returns true from just after 09:45 onward.
        val now = currentTimeProvider()
        return now > time
            ?.minusMinutes(config.reminderOffsetMinutes)
            ?.toInstant()
    }
}
