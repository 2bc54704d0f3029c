/*
 * Checks that BeaconLinkDao, loaded from a database's beacon_device_beacon_action_links table,
 * gives each device the actions its rows name, keeping only actions the trigger repository can
 * resolve. The data source resolves the fixed actions a1 and a2 by id and no devices, and its
 * getLinkDao throws, so each test builds the dao directly and calls load before querying
 * getActionsForDevice.
 */
package app.beacon

import net.sqlcipher.database.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BeaconLinkDaoTest {

    /**
     * Each call makes a new arrival action, and TestTriggerContext does not override equals, so
     * the set comparisons below match a1 and a2 by identity.
     */
    private fun action() = TestTriggerContext(TriggerType.ARRIVAL)

    private val actions = mapOf("a1" to action(), "a2" to action())

    private val source = object : BeaconDataSource {
        override fun getLinkDao(): BeaconLinkDao = throw UnsupportedOperationException()
        // Ids are resolved by map lookup, so any id other than a1 or a2, such as "gone", yields
        // null.
        override fun getTriggerRepository() = TriggerRepository { id -> actions[id] }
        override fun getDeviceRepository() = DeviceRepository { null }
    }

    /**
     * Opens a fresh in-memory database holding only the link table, with one row per (action,
     * device) pair in the order given.
     */
    private fun database(vararg links: Pair<String, String>): SQLiteDatabase {
        val database = SQLiteDatabase.openOrCreateDatabase(":memory:", "", null)
        database.execSQL("CREATE TABLE beacon_device_beacon_action_links (beacon_action TEXT, beacon_device TEXT)")
        for ((action, device) in links) {
            database.execSQL("INSERT INTO beacon_device_beacon_action_links VALUES ('$action', '$device')")
        }
        return database
    }

    @Test
    fun eachDeviceGetsItsResolvableActions() {
        val dao = BeaconLinkDao(source)
        // d1 links to both known actions; d2 links only to "gone", which the repository cannot
        // resolve.
        dao.load(database("a1" to "d1", "a2" to "d1", "gone" to "d2"))

        assertEquals(setOf(actions["a1"], actions["a2"]), dao.getActionsForDevice("d1"))
        // A device whose only link has no resolvable action gets an empty set rather than null, as
        // does a device with no rows at all.
        assertEquals(emptySet<TriggerContext>(), dao.getActionsForDevice("d2"))
        assertEquals(emptySet<TriggerContext>(), dao.getActionsForDevice("unknown"))
    }

    @Test
    fun aMissingDatabaseKeepsTheLinksAndAFailedQueryClearsThem() {
        val dao = BeaconLinkDao(source)
        dao.load(database("a1" to "d1"))

        // A null database leaves the links from the previous load in place.
        dao.load(null)
        assertEquals(setOf(actions["a1"]), dao.getActionsForDevice("d1"))

        // This database lacks the link table, so the query fails and this load clears the earlier
        // links.
        dao.load(SQLiteDatabase.openOrCreateDatabase(":memory:", "", null))
        assertEquals(emptySet<TriggerContext>(), dao.getActionsForDevice("d1"))
    }
}
