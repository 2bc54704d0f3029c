/*
 * Runs LocalDatabaseSource queries against a small encrypted schedule database created as a file
 * in the application's cache directory, holding events, one venue, per-event Allowed rows and
 * category links. The source receives the open database through an Observable, and each test takes
 * the first emission of a query with blockingFirst. The tests cover which events are listed and
 * how a row maps to Session, how optional type tables narrow the listing and give each event a
 * type, and filtering by time bounds and by parent category.
 */
package app.db.query

import app.sessions2.SessionTypes
import catalog.Session
import catalog.SessionsFilter
import com.pritelor.core.model.DefaultEventTypes
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable
import java.io.File
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import net.sqlcipher.database.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalDatabaseSourceTest {

    private lateinit var database: SQLiteDatabase
    private lateinit var source: LocalDatabaseSource

    /**
     * Builds a whole-hour UTC time on the given day of the fixture's month, matching the
     * "yyyy-MM-dd HH:mm:ss" text stored for the events.
     */
    private fun time(day: Int, hour: Int) = ZonedDateTime.of(2024, 7, day, hour, 0, 0, 0, ZoneOffset.UTC)

    @Before
    fun setUp() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "schedule.db")
        // Deleting the file first makes each test open an empty database, so the CREATE TABLE
        // statements never meet tables left by an earlier test.
        file.delete()
        database = SQLiteDatabase.openOrCreateDatabase(file, "key", null)
        // Event 1 is the full keynote with category links 100 and 101 at venue 10, whose category
        // is 300; event 2 has is_tba set, 3 has Allowed value 2, 4 has no Allowed row, 5 has a
        // start with a T separator, and 6 is the only event on the second day, linked to category
        // 102.
        listOf(
            "CREATE TABLE event (serial INTEGER, name TEXT, time_start TEXT, time_stop TEXT, venue INTEGER, " +
                "picture_url TEXT, subtitle TEXT, is_tba INTEGER, time_display TEXT)",
            "CREATE TABLE venue (serial INTEGER, name TEXT)",
            "CREATE TABLE Allowed (id TEXT, allowed INTEGER, type TEXT)",
            "CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER)",
            "CREATE TABLE venue_venue_category_links (venue INTEGER, venue_category INTEGER)",
            "CREATE TABLE event_category_closure (child_ref INTEGER, parent_ref INTEGER)",
            "CREATE TABLE event_category (serial INTEGER, name TEXT)",
            "INSERT INTO venue VALUES (10, 'Hall')",
            "INSERT INTO venue_venue_category_links VALUES (10, 300)",
            "INSERT INTO event VALUES (1, 'Keynote', '2024-07-01 09:00:00', '2024-07-01 10:00:00', 10, 'p', 's', 0, 'td')",
            "INSERT INTO event VALUES (2, 'To be announced', '2024-07-01 09:00:00', '2024-07-01 10:00:00', 10, null, null, 1, null)",
            "INSERT INTO event VALUES (3, 'Hidden', '2024-07-01 09:00:00', '2024-07-01 10:00:00', 10, null, null, 0, null)",
            "INSERT INTO event VALUES (4, 'Not allowed', '2024-07-01 09:00:00', '2024-07-01 10:00:00', 10, null, null, 0, null)",
            "INSERT INTO event VALUES (5, 'Bad time', '2024-07-01T09:00', '2024-07-01 10:00:00', null, null, null, null, null)",
            "INSERT INTO event VALUES (6, 'Later', '2024-07-02 09:00:00', '2024-07-02 10:00:00', null, null, null, 0, null)",
            "INSERT INTO Allowed VALUES ('1', 0, 'event'), ('2', 0, 'event'), ('3', 2, 'event'), ('5', 1, 'event'), ('6', 0, 'event')",
            "INSERT INTO event_event_category_links VALUES (1, 100), (1, 101), (6, 102)",
            "INSERT INTO event_category_closure VALUES (100, 100), (101, 100), (102, 102)",
            "INSERT INTO event_category VALUES (100, 'Track'), (102, 'Other')"
        ).forEach(database::execSQL)
        source = LocalDatabaseSource(Observable.just(database))
    }

    /**
     * Types event 1 as Session, 5 as Private Session and 6 as Invite Session, each type defined on
     * the event table.
     */
    private fun addTypeTables() {
        listOf(
            "CREATE TABLE type (id INTEGER, name TEXT)",
            "CREATE TABLE type_definition (type_id INTEGER, table_name TEXT)",
            "CREATE TABLE type_event_links (event_id INTEGER, type_id INTEGER)",
            "INSERT INTO type VALUES (1, 'Session'), (2, 'Private Session'), (3, 'Invite Session')",
            "INSERT INTO type_definition VALUES (1, 'event'), (2, 'event'), (3, 'event')",
            "INSERT INTO type_event_links VALUES (1, 1), (5, 2), (6, 3)"
        ).forEach(database::execSQL)
    }

    @Test
    fun readsTheVisibleEventsWithTheirLinkedCategories() {
        val sessions = source.observeEntities().blockingFirst()

        // Events 2, 3 and 4 are left out, leaving 1, 5 and 6 in that order.
        assertEquals(3, sessions.size)
        // The categories list the event's own links 100 and 101 as linked event types, then the
        // venue's category 300 as a linked session type; the venue name, picture, subtitle and
        // time_display fill the other fields.
        assertEquals(
            Session(
                "1", "Keynote", time(1, 9), time(1, 10), "Hall", "p", "s",
                listOf(
                    MeetingId(SessionTypes.linkedEventType(), "100"),
                    MeetingId(SessionTypes.linkedEventType(), "101"),
                    MeetingId(SessionTypes.linkedSessionType(), "300")
                ),
                "td"
            ),
            sessions[0]
        )
        assertNull("an unreadable time maps the row to null", sessions[1])
        assertEquals("6", sessions[2]!!.id)
    }

    @Test
    fun withTypeTablesOnlySessionsAndUntypedEventsAreListedAndTypesAreMapped() = runBlocking {
        addTypeTables()

        // With the type tables present, only event 1 remains, since 5 and 6 are typed as private
        // and invite sessions.
        assertEquals(listOf("1"), source.observeEntities().blockingFirst().map { it?.id })
        assertEquals(listOf(null), source.observeAll().blockingFirst())

        // Each id maps to a MeetingId of its type that keeps the event id: Session gives the
        // default event type, and the other two give the matching session types.
        val types = source.fetchByIds(listOf("1", "5", "6")).blockingFirst()
        assertEquals(
            mapOf(
                "1" to MeetingId(DefaultEventTypes.defaultType(), "1"),
                "5" to MeetingId(SessionTypes.privateSession(), "5"),
                "6" to MeetingId(SessionTypes.inviteSession(), "6")
            ),
            types
        )
    }

    @Test
    fun filtersByInclusiveTimeBoundsAndParentCategory() {
        // The bounds equal event 6's own start and stop and it is still returned, so both ends are
        // inclusive.
        val byTime = source.observeItemsByFilter(SessionsFilter(time(2, 9), time(2, 10), null)).blockingFirst()
        assertEquals(listOf("6"), byTime.map { it?.id })

        // Category 100 is matched through event_category_closure parents; event 1 qualifies, while
        // event 6, whose 102 has only itself as parent, does not.
        val byCategory = source.observeItemsByFilter(SessionsFilter(null, null, listOf("100"))).blockingFirst()
        assertEquals(listOf("1"), byCategory.map { it?.id })
    }
}
