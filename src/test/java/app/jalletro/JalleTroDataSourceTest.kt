package app.jalletro

import android.database.sqlite.SQLiteException
import io.reactivex.Observable
import net.sqlcipher.database.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JalleTroDataSourceTest {

    private fun database(vararg sql: String): SQLiteDatabase {
        val database = SQLiteDatabase.openOrCreateDatabase(":memory:", "", null)
        sql.forEach { database.execSQL(it) }
        return database
    }

    private fun userDatabase(vararg registrations: String) = database(
        "CREATE TABLE registration (id TEXT, type TEXT, status INTEGER)",
        *registrations.map { "INSERT INTO registration VALUES ($it)" }.toTypedArray()
    )

    private fun scheduleDatabase() = database(
        "CREATE TABLE event (serial INTEGER, name TEXT, time_start TEXT, time_stop TEXT, venue INTEGER, picture_url TEXT, subtitle TEXT, is_tba INTEGER, time_display TEXT)",
        "CREATE TABLE venue (serial INTEGER, name TEXT)",
        "CREATE TABLE Allowed (id TEXT, allowed INTEGER, type TEXT)",
        "CREATE TABLE type (id INTEGER, name TEXT)",
        "CREATE TABLE type_definition (type_id INTEGER, table_name TEXT)",
        "CREATE TABLE type_event_links (event_id INTEGER, type_id INTEGER)",
        "CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER)",
        "CREATE TABLE venue_venue_category_links (venue INTEGER, venue_category INTEGER)",
        "INSERT INTO venue VALUES (1, 'Hall A')",
        "INSERT INTO type VALUES (3, 'Workshop')",
        "INSERT INTO type_definition VALUES (3, 'event')",
        "INSERT INTO event VALUES (12, 'Invited talk', '2026-10-01 09:00:00', '2026-10-01 10:00:00', 1, 'p.png', 'sub', 0, NULL)",
        "INSERT INTO event VALUES (13, 'Hidden talk', '2026-10-01 11:00:00', '2026-10-01 12:00:00', 1, NULL, NULL, 0, NULL)",
        "INSERT INTO event VALUES (14, 'Open talk', '2026-10-01 13:00:00', '2026-10-01 14:00:00', 1, NULL, NULL, 0, NULL)",
        "INSERT INTO type_event_links VALUES (12, 3)",
        "INSERT INTO type_event_links VALUES (13, 3)",
        "INSERT INTO type_event_links VALUES (14, 3)",
        "INSERT INTO Allowed VALUES ('12', 1, 'event')",
        "INSERT INTO Allowed VALUES ('13', 2, 'event')",
        "INSERT INTO Allowed VALUES ('14', 1, 'event')"
    )

    private fun source(user: SQLiteDatabase, schedule: SQLiteDatabase) =
        JalleTroDataSource(Observable.just(schedule), Observable.just(user))

    @Test
    fun invitedVisibleSessionsAreListed() {
        val user = userDatabase(
            "'12', 'invite_session', 'Invited'",
            "'13', 'invite_session', 'Registered'",
            "'14', 'invite_session', 'Declined'",
            "'14', 'session', 'Invited'"
        )

        val sessions = source(user, scheduleDatabase()).observeItems().blockingFirst()

        assertEquals(listOf("12"), sessions.map { it.id })
        assertEquals("Invited talk", sessions[0].title)
        assertEquals("Hall A", sessions[0].venue)
        assertEquals(9, sessions[0].timeStart.hour)
    }

    @Test
    fun missingTablesGiveNothingAndAClosedDatabaseFails() {
        val noRegistrations = database()
        assertEquals(emptyList<Any>(), source(noRegistrations, scheduleDatabase()).observeItems().blockingFirst())

        val invited = userDatabase("'12', 'invite_session', 'Invited'")
        assertEquals(emptyList<Any>(), source(invited, database()).observeItems().blockingFirst())

        val closed = userDatabase()
        closed.close()
        val error = source(closed, scheduleDatabase()).observeItems().test().errors().single()
        assertTrue(error is SQLiteException)
    }
}
