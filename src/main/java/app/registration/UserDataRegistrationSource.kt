package app.registration

import android.content.ContentValues
import android.database.Cursor
import app.domain.Registration
import com.pritelor.registration.api.RegistrationException
import app.registration.RegistrationStatus
import app.extensions.rawQuery
import app.database.readDateTime
import app.session.Session
import app.util.SqlQuery
import app.util.LogUtil.logDebug
import app.sessions2.SessionTypes
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import com.pritelor.registration.feature.data.local.RegistrationTable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.reactive.asFlow
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import kotlinx.coroutines.rx2.awaitFirst

/**
 * Registration Data Source class
 */
class UserDataRegistrationSource(
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>
) : EventDataSource {
    companion object

    /**
     * Builds a query whose column 0 is the event id and column 1 is the type name, for events
     * linked to the "Private Session" or "Invite Session" type whose type definition names the
     * event table. With an empty ids list every such event is returned. Otherwise each id is
     * quoted with its single quotes doubled, so ["a'b", "7"] becomes IN ('a''b', '7').
     */
    private fun buildSessionEventsQuery(ids: List<String> = emptyList()): SqlQuery {
        return SqlQuery.Builder()
            .table("type_event_links")
            .columns(arrayOf("type_event_links.event_id",
                "type.name"))
            .build()
            .apply {
                appendSql(" JOIN type ON")
                appendSql("type_event_links.type_id = type.id")
                appendSql(" JOIN type_definition ON")
                appendSql("type.id = type_definition.type_id")
                // The type-name filter is part of the join condition, so links to other types are
                // dropped at the join rather than in WHERE.
                appendSql(" AND type.name IN (")
                appendSql("'Private Session','Invite Session'")
                appendSql(")")
                appendSql(" WHERE type_definition.table_name = ('event')")
                if (ids.isNotEmpty()) {
                    appendSql(" AND type_event_links.event_id in ("
                            + ids.joinToString {
                        "'${it.replace("'", "''")}'"
                    } + ")")
                }
            }
    }

    /**
     * These are the three tables that buildSessionEventsQuery reads; both callers check that they
     * exist before running it.
     */
    private val tableNames = listOf(
        "type",
        "type_definition",
        "type_event_links"
    )

    /**
     * Lists the distinct matching names from sqlite_master, so the cursor count equals
     * tableNames.size (3) only when all three tables exist. A count of 2 means one of them is
     * missing.
     */
    private fun buildTableNamesQuery(): SqlQuery {
        return SqlQuery.Builder()
            .table("sqlite_master")
            .distinct(true)
            .columns(arrayOf("tbl_name"))
            .where("tbl_name in (" + tableNames.joinToString { "'$it'" } + ")")
            .build()
    }

    /**
     * Turns a cursor into a cold flow of Registration, reading the query's first three columns as
     * id, type and status. Rows are only read when the flow is collected.
     */
    private fun query(sqDatabase: SQLiteDatabase, query: SqlQuery): Flow<Registration> =
        flow {
            try {
                sqDatabase.rawQuery(query).use { cursor ->
                    while (sqDatabase.isOpen && cursor.moveToNext()) {
                        val id = cursor.getString(0)
                        val type = cursor.getString(1)
                        val status = cursor.getString(2)

                        emit(
                            Registration(
                                meetingId = MeetingId(EventType(type), id),
                                status = try {
                                    // A status string that matches no RegistrationStatus name
                                    // becomes CannotRegister instead of failing the flow.
                                    RegistrationStatus.valueOf(status)
                                } catch (e: IllegalArgumentException) {
                                    RegistrationStatus.CannotRegister
                                }
                            )
                        )
                    }
                }
            } catch (e: SQLException) {
                // Only SQLException is wrapped here; any other exception reaches the collector
                // unchanged.
                throw RegistrationException(cause = e)
            }
        }

    /**
     * Returns the ids of rows whose status is Registered or Mandatory; the where fragments
     * together form that IN clause. A SQLiteException is only logged, which leaves the cursor null
     * and the result empty.
     */
    override suspend fun getRegisteredIds(): List<String> {
        val query = SqlQuery.Builder()
            .table(RegistrationTable.tableName)
            .columns(arrayOf("id"))
            .where("status in (")
            .where("'${RegistrationStatus.Registered}',")
            .where("'${RegistrationStatus.Mandatory}'")
            .where(")")
            .build()

        val ids = mutableListOf<String>()

        val sqDatabase = userDatabase.awaitFirst()
        // The query runs inside a transaction that is ended before any row is read; the rows are
        // read afterwards.
        sqDatabase.beginTransaction()
        var cursor: Cursor? = null
        try {
            cursor = sqDatabase.rawQuery(query)
            sqDatabase.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            logDebug(sqDatabase.toString(), "SQLException:  ${e.message}")
        } finally {
            sqDatabase.endTransaction()
        }

        // An unreadable query leaves cursor null, so nothing is added and an empty list is
        // returned.
        cursor?.use {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0))
            }
        }

        return ids
    }

    /**
     * Upserts one registration: CONFLICT_REPLACE replaces any existing row that clashes on a
     * unique key. An item with a null status is returned as-is and the database is not touched.
     */
    override suspend fun set(item: Registration): Registration {
        val status = item.status ?: return item
        val values = ContentValues()
        values.put("id", item.meetingId.id)
        values.put("type", item.meetingId.type.name)
        values.put("status", status.name)

        val sqDatabase = userDatabase.awaitFirst()
        sqDatabase.beginTransaction()
        var result: Long? = null
        try {
            result = sqDatabase.insertWithOnConflict(
                RegistrationTable.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE
            )
            sqDatabase.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            logDebug(sqDatabase.toString(), "SQLException:  ${e.message}")
        } finally {
            sqDatabase.endTransaction()
        }

        // result stays null when a SQLiteException was caught and logged, and insertWithOnConflict
        // returns -1 on failure. Both cases surface as RegistrationException.
        if (result == null || result < 0) {
            throw RegistrationException()
        }
        return item
    }

    /**
     * Any exception, including the closed-database check, and missing type tables return the input
     * unchanged.
     */
    override suspend fun getCorrectedRegistrations(items: List<Registration>): List<Registration> {
        // Items whose id is linked to a private or invite session in the schedule database get
        // that session type in their MeetingId; all other items are kept. Each replaced item moves
        // to the end of the list, so [A(id 1), B(id 2)] with id 1 linked to "Invite Session"
        // becomes [B, A'].
        return try {
            val modifiedItems = items.toMutableList()

            val sqDatabase = scheduleDatabase.awaitFirst()
            // Throwing here sends control to the catch, which returns the input.
            if (!sqDatabase.isOpen) throw android.database.sqlite.SQLiteException("Database is closed")
            sqDatabase.rawQuery(buildTableNamesQuery()).use { cursor ->
                val tableExists = cursor.count == tableNames.size
                if (!tableExists) {
                    // Returning inside use closes the cursor and exits the whole function with the
                    // original list.
                    return items
                }
            }
            val sessionEventsQuery = buildSessionEventsQuery()

            sqDatabase.rawQuery(sessionEventsQuery).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    val typeName = cursor.getString(1)
                    val eventType = when (typeName) {
                        "Private Session" -> SessionTypes.privateSession()
                        "Invite Session" -> SessionTypes.inviteSession()
                        else -> SessionTypes.sessionEventType()
                    }

                    // Matching is by id alone, whatever type the item had, and only the first item
                    // with that id is replaced.
                    items.firstOrNull { it.meetingId.id == id }?.let {
                        modifiedItems.remove(it)
                        modifiedItems.add(it.copy(meetingId = MeetingId(eventType, id)))
                    }
                }
            }

            modifiedItems
        } catch (e: Exception) {
            items
        }
    }

    /**
     * Resolves the given ids to MeetingIds of the private or invite session type. An empty ids
     * list applies no id filter, so every such event is returned. A closed database, a missing
     * table or any exception yields an empty list.
     */
    override suspend fun getPrivateInviteSessionObjects(ids: List<String>): List<MeetingId> {
        val sessionEventsQuery = buildSessionEventsQuery(ids)
        val items = mutableListOf<MeetingId>()

        try {
            val sqDatabase = scheduleDatabase.awaitFirst()
            if (!sqDatabase.isOpen) throw android.database.sqlite.SQLiteException("Database is closed")
            sqDatabase.rawQuery(buildTableNamesQuery()).use { cursor ->
                val tableExists = cursor.count == tableNames.size
                if (!tableExists) {
                    return emptyList()
                }
            }

            sqDatabase.rawQuery(sessionEventsQuery).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    val typeName = cursor.getString(1)
                    val eventType = when (typeName) {
                        "Private Session" -> SessionTypes.privateSession()
                        "Invite Session" -> SessionTypes.inviteSession()
                        else -> SessionTypes.sessionEventType()
                    }
                    items.add(MeetingId(eventType, id))
                }
            }

            return items
        } catch (e: Exception) {
            return emptyList()
        }
    }

    /**
     * Each time either Observable supplies a database, combine produces a new inner flow that
     * reports a status for the requested ids. The inner flow works in three steps: schedule events
     * that need no registration are reported as CannotRegister, ids that remain and are found in
     * the user table get their stored status, and whatever is left gets NotRegistered. With null
     * ids there is no filter at all.
     */
    override fun get(ids: Set<MeetingId>?): Flow<Flow<Registration>> {
        return combine(
            userDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow(),
            scheduleDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow(),
            flowOf(ids)
        ) { userDb, scheduleDb, currentIds ->
            flow {
                // If either database is closed, the inner flow completes empty, and get(id) then
                // fails in single().
                if (userDb.isOpen && scheduleDb.isOpen) {
                    // result holds the requested ids not yet answered; each step removes what it
                    // emits.
                    val result = currentIds?.toMutableSet() ?: mutableSetOf()

                    val validEventTypes = setOf(
                        EventType("session"),
                        EventType("private_session"),
                        EventType("invite_session")
                    )
                    // Only ids of the three session types with a numeric id go into the serial
                    // filter. For example {session "12", other "13", invite_session "x"} gives
                    // "12". Ids of other types still stay in result for the later steps.
                    val serials = ids
                        ?.filter { validEventTypes.contains(it.type) && it.id.toLongOrNull() != null }
                        ?.joinToString { it.id }

                    try {
                        //query the session events that do not require registration
                        val query = SqlQuery.Builder().apply {
                            table("event")
                            columns(arrayOf("serial"))
                            where("(")
                            where("registration_requirement != 1")
                            where(" OR ")
                            where("registration_requirement IS NULL")
                            where(")")
                            if (serials != null) {
                                where(" AND ")
                                where("serial in (" + serials + ")")
                            }
                        }.build()

                        scheduleDb.rawQuery(query).use { cursor ->
                            while (scheduleDb.isOpen && cursor.moveToNext()) {
                                val serial = cursor.getString(0)
                                //emit CannotRegister for session, private session and invite session
                                validEventTypes.forEach {
                                    // A serial is reported as CannotRegister under each session
                                    // type that was requested, or under all three without ids.
                                    val id = MeetingId(it, serial)
                                    // When ids are given, a MeetingId missing from result is
                                    // skipped, and a matched one is removed so the later steps do
                                    // not report it again. With null ids, remove fails on the
                                    // empty set but every type is still emitted.
                                    if (!result.remove(id) && ids != null) return@forEach
                                    emit(
                                        Registration(
                                            meetingId = id,
                                            status = RegistrationStatus.CannotRegister
                                        )
                                    )
                                }
                            }
                        }
                    } catch (e: SQLException) {
                        throw RegistrationException(cause = e)
                    }

                    //query in user database for the rest of the events
                    val query1 = SqlQuery.Builder().apply {
                        table(RegistrationTable.tableName)
                        columns(RegistrationTable.columns)
                        if (ids != null) {
                            // Types and ids are filtered independently, not as pairs; afterwards
                            // the map step removes only exact MeetingIds from result.
                            val types = ids.map { it.type.name }.joinToString { "'${it.replace("'", "''")}'" }
                            val remainingIds = result.joinToString { "'${it.id.replace("'", "''")}'" }
                            where("type in (" + types + ")")
                            where(" AND ")
                            where("id in (" + remainingIds + ")")
                        }
                    }.build()
                    // Removing each returned MeetingId from result keeps it out of the
                    // NotRegistered step that follows.
                    emitAll(query(userDb, query1).map {
                        result.remove(it.meetingId)
                        it
                    })

                    //emit NotRegistered for the remaining ids
                    result.forEach { emit(Registration(meetingId = it, status = RegistrationStatus.NotRegistered)) }
                }
            }
        }
    }

    override suspend fun get(id: MeetingId): Registration {
        // Takes only the first inner flow; single throws if that flow emits no registration or
        // more than one.
        return get(setOf(id)).first().single()
    }

    /**
     * Returns sessions keyed by serial for extraId plus ids, with each value quoted and its single
     * quotes escaped. For example, extraId "5" and ids ["7"] give IN ('5', '7'). An empty ids list
     * returns an empty map even when extraId is set.
     */
    override suspend fun getSessions(extraId: String, ids: List<String>): Map<String, Session> {
        if (ids.isEmpty()) {
            return mapOf()
        }
        val query = SqlQuery.Builder()
            .table("event")
            .columns(
                arrayOf(
                    "serial",
                    "name",
                    "time_start",
                    "time_stop"
                )
            )
            .where("serial in (")
            .where((listOf(extraId) + ids).joinToString { "'${it.replace("'", "''")}'" })
            .where(")")
            .build()

        val sqDatabase = scheduleDatabase.awaitFirst()

        val items = mutableMapOf<String, Session>()
        sqDatabase.rawQuery(query).use { cursor ->
            while (cursor.moveToNext()) {
                val serial = cursor.getString(0)
                val name = cursor.getString(1)
                val timeStart = cursor.readDateTime(2)
                val timeStop = cursor.readDateTime(3)
                // Rows whose start or stop time reads as null are left out, so a requested serial
                // can be missing from the map.
                if (timeStart != null && timeStop != null) {
                    items[serial] = Session(serial, name, timeStart, timeStop)
                }
            }
        }

        return items
    }

    /**
     * Upserts a batch inside one transaction; with clearExisting, every row is deleted first
     * because the where clause is null. Items with a null status pass through without being
     * written.
     */
    override suspend fun set(
        items: List<Registration>,
        clearExisting: Boolean
    ): List<Registration> {
        val sqDatabase = userDatabase.awaitFirst()
        sqDatabase.beginTransaction()
        var result: List<Registration>? = null
        try {
            if (clearExisting) sqDatabase.delete(
                RegistrationTable.tableName, null,
                arrayOf()
            )
            val localeEvents = items.map {
                val status = it.status ?: return@map it
                val values = ContentValues()
                values.put("id", it.meetingId.id)
                values.put("type", it.meetingId.type.name)
                values.put("status", status.name)
                val result = sqDatabase.insertWithOnConflict(
                    RegistrationTable.tableName, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
                if (result >= 0) {
                    it
                } else {
                    // Throwing here skips setTransactionSuccessful, so endTransaction rolls back
                    // the whole batch, including any delete.
                    throw RegistrationException()
                }
            }
            result = localeEvents
            sqDatabase.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            logDebug(sqDatabase.toString(), "SQLException:  ${e.message}")
        } finally {
            sqDatabase.endTransaction()
        }
        // result is still null when a SQLiteException was logged and the transaction rolled back;
        // the caller then gets RegistrationException.
        return result ?: throw RegistrationException()
    }
}
