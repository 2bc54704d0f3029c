/*
 * Stores and reads the event rows of one app in the SQLCipher database handed in, keyed by app
 * code and event id. Reads go through query, which maps each cursor row to an EventDto, and writes
 * go through insert, which replaces a row it conflicts with. saveEvents rebuilds an app's whole
 * set in one transaction and carries each event's last-opened date over.
 */
package app.data

import android.content.ContentValues
import android.database.Cursor
import app.event.data.EventDto
import com.pritelor.multievent.data.AppDatabaseEventsTable
import net.sqlcipher.database.SQLiteDatabase
import org.json.JSONArray
import java.util.Date

/**
 * The events that the app database holds for each app, read and written by app and event code.
 */
class DatabaseSettings(private val db: SQLiteDatabase) {

    /**
     * Gives the first match, or null when the app has no event with that id.
     */
    fun findEvent(appCode: String, eventCode: String): EventDto? =
        query("${AppDatabaseEventsTable.APP_CODE} = ? AND ${AppDatabaseEventsTable.ID} = ?", arrayOf(appCode, eventCode)).firstOrNull()

    fun getEvents(appCode: String): List<EventDto> = query("${AppDatabaseEventsTable.APP_CODE} = ?", arrayOf(appCode))

    /**
     * Replaces the app's events with the given ones; the dates they were opened are kept.
     */
    fun saveEvents(appCode: String, events: List<EventDto>) {
        // Read before the delete so that opened dates survive: an incoming event whose
        // accessedDate is null takes its old row's date, while an id that is new finds nothing and
        // stays null.
        val opened = getEvents(appCode).associate { it.id to it.accessedDate }
        // The delete and all inserts commit together; if any of them throws,
        // setTransactionSuccessful is never reached and endTransaction rolls back, leaving the old
        // events in place.
        db.beginTransaction()
        try {
            db.delete(AppDatabaseEventsTable.TABLE, "${AppDatabaseEventsTable.APP_CODE} = ?", arrayOf(appCode))
            for (event in events) {
                insert(appCode, event.copy(accessedDate = event.accessedDate ?: opened[event.id]))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Adds or replaces one event, leaving the app's other events untouched.
     */
    fun saveEvent(appCode: String, event: EventDto) {
        insert(appCode, event)
    }

    private fun insert(appCode: String, event: EventDto) {
        val values = ContentValues().apply {
            put(AppDatabaseEventsTable.APP_CODE, appCode)
            put(AppDatabaseEventsTable.ID, event.id)
            put(AppDatabaseEventsTable.TITLE, event.title)
            put(AppDatabaseEventsTable.LOCATION, event.location)
            put(AppDatabaseEventsTable.DATE, event.date?.time)
            put(AppDatabaseEventsTable.ACCESSED_DATE, event.accessedDate?.time)
            put(AppDatabaseEventsTable.JSON, event.json)
            put(AppDatabaseEventsTable.PRIVATE_CODE, event.privateCode)
            // Keywords are stored as one JSON array text, for example ["a","b"], which keywords()
            // parses back.
            put(AppDatabaseEventsTable.PRIVATE_CODES, JSONArray(event.keywords).toString())
            put(AppDatabaseEventsTable.MIN_APP_VERSION, event.version)
        }
        db.insertWithOnConflict(AppDatabaseEventsTable.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun query(selection: String, args: Array<String>): List<EventDto> {
        // The order of these columns fixes the indexes 0 to 8 that are read below.
        val cursor = db.query(
            AppDatabaseEventsTable.TABLE,
            arrayOf(AppDatabaseEventsTable.ID, AppDatabaseEventsTable.TITLE, AppDatabaseEventsTable.LOCATION, AppDatabaseEventsTable.DATE, AppDatabaseEventsTable.ACCESSED_DATE, AppDatabaseEventsTable.JSON, AppDatabaseEventsTable.PRIVATE_CODE, AppDatabaseEventsTable.PRIVATE_CODES, AppDatabaseEventsTable.MIN_APP_VERSION),
            selection, args, null, null, null
        )
        // use closes the cursor even when mapping a row throws.
        return cursor.use {
            val events = mutableListOf<EventDto>()
            while (it.moveToNext()) {
                events.add(
                    EventDto(
                        id = it.getString(0),
                        title = it.getString(1),
                        location = it.getString(2),
                        date = it.dateAt(3),
                        accessedDate = it.dateAt(4),
                        json = it.getString(5),
                        privateCode = it.getString(6),
                        keywords = keywords(it.getString(7)),
                        version = it.getString(8)
                    )
                )
            }
            events
        }
    }

    /**
     * Dates are stored as epoch milliseconds; a NULL column becomes a null Date rather than the
     * epoch.
     */
    private fun Cursor.dateAt(index: Int): Date? = if (isNull(index)) null else Date(getLong(index))

    private fun keywords(text: String?): List<String> {
        // Null or empty text gives no keywords.
        if (text.isNullOrEmpty()) return emptyList()
        val array = JSONArray(text)
        return (0 until array.length()).map { array.getString(it) }
    }
}
