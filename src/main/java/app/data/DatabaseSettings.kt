package app.data

import android.content.ContentValues
import android.database.Cursor
import app.event.data.EventDto
import com.pritelor.multievent.data.AppDatabaseEventsTable as T
import net.sqlcipher.database.SQLiteDatabase
import org.json.JSONArray
import java.util.Date

/**
 * The events that the app database holds for each app, read and written by app and event code.
 */
class DatabaseSettings(private val db: SQLiteDatabase) {

    fun findEvent(appCode: String, eventCode: String): EventDto? =
        query("${T.APP_CODE} = ? AND ${T.ID} = ?", arrayOf(appCode, eventCode)).firstOrNull()

    fun getEvents(appCode: String): List<EventDto> = query("${T.APP_CODE} = ?", arrayOf(appCode))

    /**
     * Replaces the app's events with the given ones; the dates they were opened are kept.
     */
    fun saveEvents(appCode: String, events: List<EventDto>) {
        val opened = getEvents(appCode).associate { it.id to it.accessedDate }
        db.beginTransaction()
        try {
            db.delete(T.TABLE, "${T.APP_CODE} = ?", arrayOf(appCode))
            for (event in events) {
                insert(appCode, event.copy(accessedDate = event.accessedDate ?: opened[event.id]))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun saveEvent(appCode: String, event: EventDto) {
        insert(appCode, event)
    }

    private fun insert(appCode: String, event: EventDto) {
        val values = ContentValues().apply {
            put(T.APP_CODE, appCode)
            put(T.ID, event.id)
            put(T.TITLE, event.title)
            put(T.LOCATION, event.location)
            put(T.DATE, event.date?.time)
            put(T.ACCESSED_DATE, event.accessedDate?.time)
            put(T.JSON, event.json)
            put(T.PRIVATE_CODE, event.privateCode)
            put(T.PRIVATE_CODES, JSONArray(event.keywords).toString())
            put(T.MIN_APP_VERSION, event.version)
        }
        db.insertWithOnConflict(T.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun query(selection: String, args: Array<String>): List<EventDto> {
        val cursor = db.query(
            T.TABLE,
            arrayOf(T.ID, T.TITLE, T.LOCATION, T.DATE, T.ACCESSED_DATE, T.JSON, T.PRIVATE_CODE, T.PRIVATE_CODES, T.MIN_APP_VERSION),
            selection, args, null, null, null
        )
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

    private fun Cursor.dateAt(index: Int): Date? = if (isNull(index)) null else Date(getLong(index))

    private fun keywords(text: String?): List<String> {
        if (text.isNullOrEmpty()) return emptyList()
        val array = JSONArray(text)
        return (0 until array.length()).map { array.getString(it) }
    }
}
