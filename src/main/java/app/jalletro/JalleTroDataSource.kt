/*
 * Streams the sessions the user is invited to by reading invite registrations from the user
 * database and then the matching events from the schedule database. observeItems pairs the latest
 * handles of both databases and reruns loadJalleTro on every new pair. loadJalleTro first collects
 * meeting ids from the registration table, then queries only those events and maps each row
 * through readEvent. A null or closed database throws SQLiteException, which ends the stream with
 * an error, while missing tables or no invites yield an empty list.
 */
package app.jalletro

import android.database.Cursor
import android.database.sqlite.SQLiteException
import app.data.repository.ItemSource
import app.database.readDateTime
import app.database.toSequence
import app.db.query.EventColumns
import app.db.query.InvisibleColumnIndex
import app.extensions.rawQuery
import app.registration.RegistrationStatus
import app.sessions2.SessionTypes
import app.util.SqlQuery
import catalog.Session
import com.pritelor.core.model.MeetingId
import com.pritelor.registration.feature.data.local.RegistrationTable
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import net.sqlcipher.database.SQLiteDatabase

/**
 * Default implementation of [ItemSource] to return list of [Session] type entries
 * that user has been invited to.
 * A user that has been invited to Session will have registration entry with
 * status "invited" under [RegistrationTable]
 */
open class JalleTroDataSource constructor(
    private val scheduleDatabaseObservable: Observable<SQLiteDatabase?>,
    private val userDatabaseObservable: Observable<SQLiteDatabase?>
) : ItemSource {

    /**
     * Schedule tables the event query joins; all three must exist before it runs.
     */
    companion object {
        private const val TABLE_TYPE = "type"
        private const val TABLE_TYPE_DEFINITION = "type_definition"
        private const val TABLE_TYPE_EVENT_LINKS = "type_event_links"
    }

    private val requiredTables: List<String> = listOf(
        TABLE_TYPE,
        TABLE_TYPE_DEFINITION,
        TABLE_TYPE_EVENT_LINKS
    )

    /**
     * loadJalleTro throws SQLiteException when either database is null or closed, but
     * returns an empty list when tables or invites are missing.
     */
    override fun observeItems(): Flowable<List<Session>> {

        // invite session can have only following status
        val requiredStatus = setOf(
            RegistrationStatus.Invited,
            RegistrationStatus.Registered,
            RegistrationStatus.WaitListed,
        )

        // combineLatest emits nothing until both observables have emitted once, then emits again
        // whenever either one emits, so a new database handle triggers a full reload.
        return Flowable
            .combineLatest(
                userDatabaseObservable.toFlowable(BackpressureStrategy.LATEST),
                scheduleDatabaseObservable.toFlowable(BackpressureStrategy.LATEST),
                BiFunction(::Pair)
            )
            .map { (userDatabase, scheduleDatabase) ->
                loadJalleTro(
                    allowedStatus = requiredStatus,
                    dbs = userDatabase to scheduleDatabase
                )
            }
    }

    private fun loadJalleTro(
        allowedStatus: Set<RegistrationStatus>,
        dbs: Pair<SQLiteDatabase?, SQLiteDatabase?>
    ): List<Session> {
        val meetingIds = mutableListOf<MeetingId>()

        // A null or closed user database goes to the throw below. The returns inside this block
        // leave loadJalleTro itself.
        dbs.first?.takeIf { it.isOpen }?.let { userDatabase ->

            val registrationTableExists = userDatabase.rawQuery(
                buildTableExistsQuery(listOf(RegistrationTable.getTableName()))
            ).use { cursor -> cursor.count == 1 }
            // A DISTINCT lookup of one table name yields one row when the table exists and zero
            // otherwise.
            if (!registrationTableExists) {
                return emptyList()
            }

            // With the three allowed statuses this gives 'Invited', 'Registered', 'WaitListed' as
            // the IN list, each quoted by its name.
            val statuses = allowedStatus.joinToString { "'${it.name}'" }
            val query = SqlQuery.Builder().apply {
                table(RegistrationTable.getTableName())
                columns(RegistrationTable.columns)
                where("type = 'invite_session'")
                where(" AND ")
                where("status in ($statuses)")
            }.build()

            // The loop also checks isOpen, so it stops if the database is closed while rows are
            // read; column 0 is taken as the event id.
            userDatabase.rawQuery(query).use { cursor ->
                while (userDatabase.isOpen && cursor.moveToNext()) {
                    val id: String = cursor.getString(0)
                    meetingIds.add(MeetingId(SessionTypes.sessionEventType(), id))
                }
            }
        } ?: throw SQLiteException("User Database is closed")


        // Returning here skips the schedule database entirely, so a null schedule handle does not
        // throw when there are no invites.
        if (meetingIds.isEmpty()) {
            return emptyList()
        }

        return dbs.second?.takeIf { it.isOpen }?.let { scheduleDatabase ->
            //make sure tables exists in Schedule Database
            val tablesExist = scheduleDatabase.rawQuery(
                buildTableExistsQuery(requiredTables)
            ).use { cursor -> cursor.count == requiredTables.size }
            if (!tablesExist) {
                return emptyList()
            }
            val query = buildEventQuery(meetingIds)
            // Rows that readEvent rejects are dropped rather than failing the load.
            val sessions = scheduleDatabase.rawQuery(query).use { cursor ->
                cursor.toSequence().mapNotNull { readEvent(it) }.toList()
            }
            sessions

        } ?: throw SQLiteException("Schedule Database is closed")

    }

    /**
     * Joins each event to its type through the link table, attaches venue and permission rows, and
     * keeps only events not marked TBA whose Allowed row is of type event and not the invisible
     * value, and whose id is among the invites.
     */
    private fun buildEventQuery(meetingIds: List<MeetingId>): SqlQuery =
        SqlQuery.Builder()
            .table("event")
            .columns(EventColumns.columns + arrayOf("type.name"))
            .build()
            .apply {
                appendSql(" JOIN $TABLE_TYPE_EVENT_LINKS ON")
                appendSql("event.serial = $TABLE_TYPE_EVENT_LINKS.event_id")

                appendSql(" JOIN $TABLE_TYPE ON")
                appendSql("$TABLE_TYPE_EVENT_LINKS.type_id = $TABLE_TYPE.id")

                appendSql(" JOIN $TABLE_TYPE_DEFINITION ON")
                appendSql("$TABLE_TYPE.id = $TABLE_TYPE_DEFINITION.type_id")

                appendSql(" LEFT JOIN venue ON")
                appendSql("event.venue = venue.serial")

                // only show events that user has permissions to see
                appendSql(" LEFT JOIN Allowed ON")
                appendSql(" CAST (event.serial as TEXT) = Allowed.id")

                // COALESCE makes a null is_tba count as 0, so only rows explicitly set to 1 are
                // excluded.
                appendSql(" WHERE COALESCE(event.is_tba, 0) != 1")
                appendSql(" AND Allowed.type = 'event'")
                appendSql(" AND Allowed.allowed != ${InvisibleColumnIndex.columnValue}")

                appendSql(" AND $TABLE_TYPE_DEFINITION.table_name = ('event')")
                // Ids are quoted as text: ids 12 and 34 give IN ('12', '34'). The list is never
                // empty here because loadJalleTro returns early when there are no invites.
                appendSql(" AND event.serial IN (${meetingIds.joinToString { "'${it.id}'" }})")
            }

    // Lists which of the given tables are present in the database
    private fun buildTableExistsQuery(tables: List<String>): SqlQuery =
        SqlQuery.Builder()
            .table("sqlite_master")
            .distinct(true)
            .columns(arrayOf("tbl_name"))
            .where("tbl_name in (${tables.joinToString { "'$it'" }})")
            .build()


    /**
     * Reads columns by position in EventColumns order, so a change to that array must match these
     * indexes. A row with a missing start or stop time yields null. Because the method is
     * protected and open, a subclass can override the row mapping.
     */
    protected open fun readEvent(cursor: Cursor): Session? {
        val timeStart = cursor.readDateTime(2)
        val timeStop = cursor.readDateTime(3)

        if (timeStart == null || timeStop == null) {
            return null
        }

        return Session(
            id = cursor.getString(0),
            title = cursor.getString(1),
            timeStart = timeStart,
            timeStop = timeStop,
            venue = cursor.getString(4),
            pictureUrl = cursor.getString(5),
            subtitle = cursor.getString(6)
        )
    }
}
