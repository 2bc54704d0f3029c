/*
 * Runs SessionStatusStore against a new SQLCipher file that setUp builds with three tables: event
 * maps each serial to an original_serial, SessionStatus holds saved statuses by uid, and
 * data_extensions holds key/value rows per serial. The tests check that fetchStatuses finds a
 * status by the meeting's serial, and that a saved status whose uid is the original serial wins
 * over a session_status extension. Meetings with neither are dropped. An empty list, a null
 * database and a failing query each give nothing. saveStatuses writes its batch all or nothing.
 */
package app.storage

import catalog.SessionStatus
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import java.io.File
import kotlinx.coroutines.runBlocking
import net.sqlcipher.database.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionStatusStoreTest {

    private lateinit var database: SQLiteDatabase
    private lateinit var store: SessionStatusStore

    private fun id(serial: String) = MeetingId(EventType("session"), serial)

    @Before
    fun setUp() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "event.db")
        // The file is deleted before opening so that the CREATE TABLE statements below start from
        // an empty database even if an earlier test left the file behind.
        file.delete()
        database = SQLiteDatabase.openOrCreateDatabase(file, "key", null)
        database.execSQL("CREATE TABLE event (serial TEXT, original_serial TEXT)")
        database.execSQL("CREATE TABLE SessionStatus (uid TEXT PRIMARY KEY, status TEXT)")
        database.execSQL("CREATE TABLE data_extensions (serial_ref TEXT, key TEXT, value TEXT)")
        // Serial 3 has only an extension under another key and no saved status, so it is expected
        // to drop out of every result.
        database.execSQL("INSERT INTO event VALUES ('1', 'o1'), ('2', 'o2'), ('3', 'o3')")
        database.execSQL(
            "INSERT INTO data_extensions VALUES ('1', 'session_status', 'fromDb'), ('2', 'session_status', 'fromDb'), " +
                "('3', 'other', 'x')"
        )
        // The store is given a lambda that returns the database; the second test passes one that
        // returns null instead.
        store = SessionStatusStore { database }
    }

    @Test
    fun savedStatusWinsOverTheDataExtensionAndOnlyRequestedMeetingsAreReturned() = runBlocking {
        // Both statuses share uid o1; the expected "open" shows that the later entry in the batch
        // replaces the earlier one under the primary key.
        store.saveStatuses(listOf(SessionStatus("o1", "full"), SessionStatus("o1", "open")))

        val statuses = store.fetchStatuses(listOf(id("1"), id("2"), id("3")))

        // The results are compared as sets, so this line does not check the order of rows.
        assertEquals(setOf(id("1") to "open", id("2") to "fromDb"), statuses.toSet())
        assertEquals(listOf(id("2") to "fromDb"), store.fetchStatuses(listOf(id("2"))))
    }

    @Test
    fun noMeetingsOrNoDatabaseGiveNothing() = runBlocking {
        assertEquals(emptyList<Pair<MeetingId, String>>(), store.fetchStatuses(emptyList()))

        val closed = SessionStatusStore { null }
        closed.saveStatuses(listOf(SessionStatus("o1", "full")))
        assertEquals(emptyList<Pair<MeetingId, String>>(), closed.fetchStatuses(listOf(id("1"))))
    }

    @Test
    fun aFailedQueryGivesNothingAndAFailedBatchRollsBackEveryRow() = runBlocking {
        // Without data_extensions the fetch query fails, and the store is expected to turn that
        // failure into an empty list.
        database.execSQL("DROP TABLE data_extensions")
        assertEquals(emptyList<Pair<MeetingId, String>>(), store.fetchStatuses(listOf(id("1"))))

        database.execSQL("DROP TABLE SessionStatus")
        // The CHECK makes the second insert of the batch fail; a count of 0 afterwards shows that
        // the first row, o2, was rolled back as well.
        database.execSQL("CREATE TABLE SessionStatus (uid TEXT PRIMARY KEY, status TEXT CHECK (status != 'bad'))")
        store.saveStatuses(listOf(SessionStatus("o2", "full"), SessionStatus("o3", "bad")))
        val rows = database.rawQuery("SELECT COUNT(*) FROM SessionStatus", null).use { it.moveToFirst(); it.getInt(0) }
        assertEquals(0, rows)
    }
}
