/*
 * Reads a throwaway SQLCipher database of survey, survey_item and survey_link tables through
 * SqlSurveyRepository, and unwraps the Surveys update that getSurveys emits first. The fixture
 * holds a visible all-events survey with three questions, one inactive and one inserted out of
 * order. It also holds a hidden event survey, and an entity survey with an active link to session
 * 1 and an inactive link to session 2. Each test builds a new repository over an Observable of the
 * same database.
 */
package app.survey.store

import app.survey4.SurveyLink
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tc.SurveyItemTransformer
import tc.SurveyLinkQuery
import tc.SurveyUpdate

/**
 * Which surveys the event database gives for a link: surveys for all objects of a type, surveys linked
 * to one object (only through an active link), each with its active questions in their order.
 */
@RunWith(RobolectricTestRunner::class)
class SqlSurveyRepositoryTest {

    private lateinit var db: SQLiteDatabase

    @Before
    fun createDatabase() {
        // With this handler, any work the repository puts on Schedulers.io() runs inline on the
        // test thread, so blockingFirst gets its value without another thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // The file is deleted before it is opened, so each test starts with an empty database and
        // the CREATE TABLE statements do not clash.
        db = SQLiteDatabase.openOrCreateDatabase(File(RuntimeEnvironment.getApplication().cacheDir, "surveys.db").apply { delete() }, "", null)
        listOf(
            "CREATE TABLE survey (id TEXT PRIMARY KEY, title TEXT, active INTEGER, external_id TEXT, version TEXT, type TEXT, " +
                "link_type TEXT, link_parent TEXT, visible INTEGER)",
            "CREATE TABLE survey_item (id TEXT PRIMARY KEY, title TEXT, type TEXT, subtitle TEXT, active INTEGER, item_order INTEGER, " +
                "item_key TEXT, survey_id TEXT, raw_json TEXT, external_data TEXT)",
            "CREATE TABLE survey_link (id TEXT PRIMARY KEY, survey_id TEXT, active INTEGER, target_id TEXT, target_type TEXT)",
            "INSERT INTO survey VALUES ('s1', 'Event feedback', 1, NULL, '1', 'event', 'all', NULL, 1), " +
                "('s2', 'Session feedback', 1, NULL, '1', 'session', 'entity', NULL, 1), " +
                "('s3', 'Hidden', 1, NULL, '1', 'event', 'all', NULL, 0)",
            "INSERT INTO survey_item VALUES ('q2', 'Second', 'text', NULL, 1, 2, 'k2', 's1', NULL, NULL), " +
                "('q1', 'First', 'rating', NULL, 1, 1, 'k1', 's1', NULL, NULL), ('q0', 'Gone', 'text', NULL, 0, 0, 'k0', 's1', NULL, NULL), " +
                "('q4', 'Useful?', 'rating', NULL, 1, 0, 'k4', 's2', NULL, NULL)",
            "INSERT INTO survey_link VALUES ('l1', 's2', 1, '1', 'session'), ('l2', 's2', 0, '2', 'session')"
        ).forEach(db::execSQL)
    }

    @After
    fun close() {
        // The database is closed first and the plugins are reset after, so later tests get the
        // real io scheduler back.
        db.close()
        RxJavaPlugins.reset()
    }

    private fun surveys(query: SurveyLinkQuery) =
        (SqlSurveyRepository(Observable.just(db), SurveyItemTransformer()).getSurveys(query).blockingFirst() as SurveyUpdate.Surveys).surveys

    @Test
    fun aSurveyForAllEventsComesWithItsActiveQuestionsInOrder() {
        val found = surveys(SurveyLinkQuery("all", "event"))

        // Only s1 is returned: s3 matches the same type and link type but has visible = 0.
        assertEquals(listOf("s1"), found.map { it.id })
        // q1 (item_order 1) comes before q2 (item_order 2) even though it was inserted after it,
        // and q0 is left out because its active flag is 0.
        assertEquals(listOf("First", "Second"), found.single().items.map { it.title })
    }

    @Test
    fun aLinkedSurveyShowsOnlyForTheObjectOfAnActiveLink() {
        assertEquals(listOf("s2"), surveys(SurveyLinkQuery("entity", "session", target = SurveyLink("session", "1"))).map { it.id })
        // Link l2 to session 2 exists but has active = 0, so this query returns no survey.
        assertEquals(emptyList<String>(), surveys(SurveyLinkQuery("entity", "session", target = SurveyLink("session", "2"))).map { it.id })
    }
}
