/*
 * Turns locally unsynchronised favorites into an outgoing JSON payload and later writes the
 * server's reply back into local storage. It handles four list types: attendee_list, venue_list,
 * index_list and schedule_list. buildPayload reads one cursor per type and uses
 * appendFavoritesOfType to emit object_id/timestamp/value items, recording each row's local id in
 * the caller's map. applyResponse runs on the injected coroutine scope and picks the types to
 * apply. It saves each returned favorite inside one database transaction per type, then posts the
 * batch of changes on the main dispatcher. Its finally block marks the ids recorded by
 * buildPayload as synchronised, so both calls should receive the same map.
 */
package favorite.sync

import android.database.Cursor
import app.bus.BusEvent
import session.AppSession
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.Venue
import com.selbero.azimov.services.FavoriteSync
import proxy.config.ProxyConfig
import app.events2.FavoriteChangeEvent
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.sqlcipher.database.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.data2.AttendeeFavorites
import app.db.DatabaseProvider
import app.data2.EventFavorites
import app.data2.IndexFavoritesDao
import app.data2.TimedItem
import app.data2.VenueFavorites
import app.util.DateUtil
import app.util.DbUtils
import app.util.LogUtil

/**
 * eventBus is the session used for the second, coroutine-sent change event; coroutineScope runs
 * both applyResponse's work and that send.
 */
class ProxyFavoriteSyncStrategy(private val favoriteSyncApi: FavoriteSync,
                                private val eventBus: AppSession,
                                private val coroutineScope: CoroutineScope) : FavoriteSync.SyncStrategy {

    /**
     * Read once at construction; only the four names matched below are handled, and any other name
     * is skipped when building and marking.
     */
    val favoriteTypes: Array<String> = favoriteSyncApi.listNames

    override fun buildPayload(unsynchronized: MutableMap<String, MutableList<Int>>): JSONObject =
            JSONObject().apply {

                // A type whose query has no rows adds no key to the payload, so the server only
                // sees types with pending changes.
                for (type in favoriteTypes) {
                    when (type) {
                        "attendee_list" -> AttendeeFavorites.getUnsynchronised()
                        "venue_list" -> VenueFavorites.getUnsyncedVenueFavorites()
                        "index_list" -> IndexFavoritesDao.getUnsynchronisedFavorites()
                        "schedule_list" -> EventFavorites.getUnsynchronised()
                        else -> null
                    }?.let { appendFavoritesOfType(type, this, it, unsynchronized) }
                }
            }

    override fun applyResponse(jsonObject: JSONObject, unsynchronized: Map<String, List<Int>>) {
        coroutineScope.launch {
            try {
                // When remote changes should not be applied the list is empty, so nothing is
                // written, but the finally block still marks the sent ids.
                val favoriteTypesToUpdate = if (favoriteSyncApi.shouldApplyRemote()) favoriteTypes.toMutableList() else mutableListOf()

                // The config holds short codes naming types not to update from the server, e.g.
                // ["e","v"] removes schedule_list and venue_list; unknown codes are only logged.
                val jsonArray = ProxyConfig().favoriteTypesToSync
                val count = jsonArray.length()
                for (i in 0 until count) {
                    val typeToSkip = when (jsonArray[i]) {
                        "e" -> "schedule_list"
                        "et" -> "index_list"
                        "a" -> "attendee_list"
                        "v" -> "venue_list"
                        else -> {
                            LogUtil.logDebug(TAG, "Cannot process type ${jsonArray[i]}.")
                            null
                        }
                    }
                    if (typeToSkip != null && favoriteTypesToUpdate.contains(typeToSkip)) {
                        favoriteTypesToUpdate.remove(typeToSkip)
                    }
                }

                for (type in favoriteTypesToUpdate) {
                    // A missing favorites object, missing array or empty array for a type skips it
                    // entirely, with no transaction and no event.
                    jsonObject.optJSONObject("favorites")?.optJSONArray(type)?.let {
                        if (it.length() > 0) {
                            val favoriteChangeItems = mutableListOf<FavoriteChangeEvent.FavoriteChangeItem>()
                            val database: SQLiteDatabase = DatabaseProvider.getDatabase()
                            try {
                                database.beginTransaction() //start a transaction, will post all favorites in one go, not one at a time
                                // Reassigned per item; only its latest value is used, when
                                // wrapping into a change item.
                                var favorite: DataObject? = null
                                for (i in 0 until it.length()) {
                                    val obj = it.getJSONObject(i)

                                    val id: Long
                                    val value: Int
                                    // A var because a parsable timestamp is rewritten into the UTC
                                    // format below.
                                    var timestamp: String?
                                    try {
                                        id = obj.getLong("object_id")
                                        value = obj.getInt("value")
                                        timestamp = obj.getString("timestamp")
                                    } catch (jsonException: JSONException) {
                                        // Only this item is dropped; the loop continues with the
                                        // next one in the same transaction.
                                        LogUtil.logDebug(TAG, "processSyncResponse: Invalid json in favorites array item: $i: ${jsonObject.toString()}")
                                        continue
                                    }

                                    // Accepts either UTC or ISO-8601 text; if neither parses, date
                                    // stays null and the raw string is passed on unchanged.
                                    val date: Date? = DateUtil.parseUtc(timestamp)
                                            ?: DateUtil.parseIso8601(timestamp)
                                    date?.let { timestamp = DateUtil.formatUtc(it) }

                                    // Each type is saved through its own store, and schedule_list
                                    // goes through the analytics tracker with a TimedItem built
                                    // from the parsed date. A name outside the four yields null,
                                    // and that null is still wrapped into a change item.
                                    favorite = when (type) {
                                        "attendee_list" -> Attendee(id).apply { AttendeeFavorites.scheduleNotification(serialNumber, 1, value, timestamp, 1) }
                                        "venue_list" -> Venue(id).apply { VenueFavorites.saveVenueFavorite(this, 1, null, value, timestamp) }
                                        "index_list" -> EventType(id).apply { IndexFavoritesDao.saveFavorite(this, 1, value, timestamp) }
                                        "schedule_list" -> Event(id).apply { favoriteSyncApi.analyticsTracker.track(TimedItem(date, this, value), 1, null) }
                                        else -> {
                                            null
                                        }
                                    }
                                    favoriteChangeItems.add(FavoriteChangeEvent.FavoriteChangeItem(favorite))
                                }

                                // Reached only after every item was handled; if anything throws
                                // first, endTransaction rolls back all writes for this type.
                                database.setTransactionSuccessful()

                            } finally {
                                database.endTransaction()
                            }

                            //send batch of favorites down the bus
                            withContext(Dispatchers.Main) {
                                // One event per type, carrying every item written for it.
                                sendFavoriteChanges(favoriteChangeItems)
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                // Raised by reading the config or fetching an array item; it stops processing of
                // all remaining types, though writes already committed stay.
                LogUtil.logDebug(TAG, "Error when reading the favorites sync response: " + e.message)
            } finally {
                // Iterates every known type, not just the updated ones, so ids are marked
                // synchronised even when the reply was skipped or failed.
                for (type in favoriteTypes) {
                    unsynchronized[type]?.takeIf { it.isNotEmpty() }?.let {
                        when (type) {
                            "attendee_list" -> AttendeeFavorites.markSynchronized(it)
                            "venue_list" -> VenueFavorites.markVenueFavoritesSynchronised(it)
                            "index_list" -> IndexFavoritesDao.markSynchronised(it)
                            "schedule_list" -> EventFavorites.markSynchronized(it)
                            else -> {}
                        }
                    }
                }
            }
        }
    }


    /**
     * Posts the same items twice: to the global bus with this strategy as source, and through the
     * session's bus from a new coroutine.
     */
    private fun sendFavoriteChanges(favoriteChangeItems: List<FavoriteChangeEvent.FavoriteChangeItem>) {
        bus.EventBus.post(FavoriteChangeEvent(favoriteChangeItems, this@ProxyFavoriteSyncStrategy))
        // the source of this second event is the launched coroutine's scope
        coroutineScope.launch {
            eventBus.send(BusEvent.FavoriteEvent(FavoriteChangeEvent(favoriteChangeItems, this)))
        }
    }

    /**
     * Expects the cursor's columns in the order local favorite id, object id, UTC timestamp,
     * value. For venue rows with ids 7 and 9, map["venue_list"] becomes [7, 9] and the payload
     * gets a two-item venue_list array.
     */
    protected fun appendFavoritesOfType(type: String, favorites: JSONObject,
                                        unSynchronisedFavorites: Cursor, unSynchronisedFavoritesIds: MutableMap<String, MutableList<Int>>) {
        try {
            // An empty cursor adds nothing to the payload or the map, but it is still closed by
            // the finally block.
            if (unSynchronisedFavorites.count != 0) {
                val items = JSONArray()

                while (unSynchronisedFavorites.moveToNext()) {
                    val favoriteId = unSynchronisedFavorites.getInt(0)
                    val objectId = unSynchronisedFavorites.getLong(1)
                    val timestamp = unSynchronisedFavorites.getString(2)
                    val value = unSynchronisedFavorites.getInt(3)

                    // Created lazily; later ids are appended to an existing list, and duplicates
                    // are not removed.
                    if (unSynchronisedFavoritesIds[type] == null) {
                        unSynchronisedFavoritesIds[type] = mutableListOf()
                    }
                    unSynchronisedFavoritesIds[type]?.add(favoriteId)

                    val favoriteItem = JSONObject()
                    favoriteItem.put("object_id", objectId)
                    // Stored timestamps are UTC text, sent as ISO-8601; applyResponse accepts
                    // either format back.
                    favoriteItem.put("timestamp", DateUtil.toIso8601(DateUtil.parseUtc(timestamp)))
                    favoriteItem.put("value", value)
                    items.put(favoriteItem)
                }
                // Replaces any earlier array stored under the same type key.
                favorites.put(type, items)
            }
        } catch (e: JSONException) {
            // A failed put drops the partially built array, while ids already added to the map
            // stay there.
            LogUtil.logDebug(TAG, "Error when building the favorites JSON payload: " + e.message)
        } finally {
            // Runs on every path, including empty cursors and JSON errors, so callers must not
            // reuse the cursor.
            DbUtils.closeCursor(unSynchronisedFavorites)
        }
    }

    companion object {
        private const val TAG = "ProxyFavoriteSyncStrategy"
    }
}
