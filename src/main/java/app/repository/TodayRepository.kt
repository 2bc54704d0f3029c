/*
 * Lists the sessions of the event table that stop after a given moment, earliest start first and
 * capped at LIMIT rows, optionally only those with the given serials; each row becomes a
 * TodaySession keyed by a session MeetingId.
 */
package app.repository

import app.database.readDateTime
import app.sessions.model.SessionItem
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import com.selbero.azimov.model.DatabaseHelper
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * The sessions that the Today screen lists: those of the event database that have not ended yet, by start time,
 * all of them or only the given ones (the user's saved sessions).
 */
open class TodayRepository {

    open fun getSessions(now: ZonedDateTime, serials: Collection<Long>? = null): List<TodaySession> {
        // The moment goes to UTC and to DB_TIME's zone-less text, so comparing it with time_stop
        // as text keeps time order only if stored times share that form; 10:30 at +02:00 becomes
        // 08:30.
        val args = mutableListOf(now.withZoneSameInstant(ZoneOffset.UTC).format(DB_TIME))
        var sql = "SELECT serial, name, time_start, time_stop FROM event WHERE time_stop > ?"
        if (serials != null) {
            // One placeholder is written per serial, and the serials are bound in the same order;
            // null means no serial filter at all.
            sql += " AND serial IN (" + serials.joinToString(",") { "?" } + ")"
            args += serials.map { it.toString() }
        }
        sql += " ORDER BY time_start, sort_order LIMIT $LIMIT"
        val sessions = mutableListOf<TodaySession>()
        DatabaseHelper.getDatabase().rawQuery(sql, args.toTypedArray())?.use { cursor ->
            while (cursor.moveToNext()) {
                // A row without a readable start is skipped, and a missing stop falls back to the
                // start.
                val start = cursor.readDateTime(2) ?: continue
                val stop = cursor.readDateTime(3) ?: start
                sessions += TodaySession(
                    MeetingId(SESSION_TYPE, cursor.getLong(0).toString()),
                    cursor.getString(1) ?: "",
                    start,
                    stop,
                )
            }
        }
        return sessions
    }

    /**
     * One session of the Today list.
     */
    data class TodaySession(
        override val meetingId: MeetingId,
        override val name: String,
        val start: ZonedDateTime,
        val stop: ZonedDateTime,
    ) : SessionItem {
        override val sortKey: Long
            get() = start.toEpochSecond()
    }

    companion object {
        val SESSION_TYPE = EventType("session")
        private const val LIMIT = 50
        private val DB_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }
}
