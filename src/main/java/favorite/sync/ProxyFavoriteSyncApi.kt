/*
 * Pushes locally unsynced favorites to the proxy and writes the proxy's answer back into the local
 * favorites tables. sendSyncRequest gathers unsynced items for each type from
 * favsHelper.getSyncedTypes() inside a coroutine and sends them through the
 * ProxyFavoriteSyncService. On success it passes the response and the sent list to
 * processResponse. processResponse queries the unsynced rows again inside a transaction, so items
 * toggled locally while the request was in flight keep their local state; it then updates each
 * type's table, may copy the touched serials to the user database, and notifies listeners. After
 * the finish event, control goes to a session refresh, the base class sync, or the callback. When
 * proxy sync is disabled or no types are configured, the base class sync runs instead.
 */
package favorite.sync

import app.auth.AuthRefresher
import app.auth.RefreshableAuth
import app.callback.SyncCallback
import app.common.DateUtils
import app.common.Logger
import app.common.NetworkUtils
import app.config.AppConfig
import app.data.DatabaseHelper
import app.data.FavoriteRecord
import app.data.IndexFavorites
import app.data2.VenueFavorites
import app.di.ServiceRegistry
import app.events.Events
import app.favorites.FavoriteUpdate
import proxy.config.ProxyConfig
import app.proxy.error.HttpErrorException
import app.proxy.error.MissingClusterGroupException
import app.session.UserSession
import app.userdata.UserDataModule
import com.pritelor.core.model.AccountFeature
import com.pritelor.core.model.AppModel
import com.pritelor.proxy.ProxyHelper
import com.pritelor.proxy.ProxyHttpMessageHandler
import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.BaseModel
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.IndexItem
import com.selbero.azimov.model.Venue
import com.selbero.azimov.services.FavoriteQueryService
import com.selbero.azimov.services.FavoritesSyncApi
import com.selbero.azimov.services.FavoritesSyncApi.FavoriteObjectType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import java.io.IOException
import java.util.Date

/**
 * Favorites sync that sends unsynced favorites through a [ProxyFavoriteSyncService]
 * and stores the proxy's answer in the local databases.
 *
 * @see ProxyFavoriteSyncService
 *
 */
open class ProxyFavoriteSyncApi(
    private val proxyFavoriteSyncService: ProxyFavoriteSyncService = DefaultProxyFavoriteSyncService(),
    config: ProxyConfig = ProxyConfig(),
    protected val favsHelper: ProxyFavsHelper = ProxyFavsHelper(config),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
    private val proxyHttpMessageHandler: ProxyHttpMessageHandler = ProxyHttpMessageHandler(),
    private val proxyHelper: ProxyHelper = ProxyHelper()
) : FavoritesSyncApi() {

    /**
     * Every refreshSession call uses this one refresher; its result decides whether the base sync
     * follows.
     */
    private val authRefresher = AuthRefresher()

    /**
     * Read from UserSession on each call rather than cached; sendSyncRequest reads it inside the
     * coroutine, just before sending.
     */
    fun getUserId(): String = UserSession.getExterUserId()

    fun getUserToken(): String = UserSession.getExterToken()

    /**
     * Reads the unsynced favorites of the given type and maps them to [ProxyFavsItem]s.
     * Rows without a valid date, original serial, model or type key are skipped.
     */
    protected open fun getUnsyncedFavItems(favType: FavoriteObjectType): List<ProxyFavsItem> {
        val list: MutableList<ProxyFavsItem> = ArrayList()
        // A null cursor yields an empty list, so that type adds nothing to the request.
        val cursor = FavoriteQueryService().queryUnsynced(favType) ?: return list
        // use closes the cursor even when a row throws.
        cursor.use {
            while (cursor.moveToNext()) {
                // Column 1 holds the local serial, column 2 the date text and column 3 the active
                // flag.
                val serial = cursor.getInt(1).toLong()
                val date = DateUtils.parseDate(cursor.getString(2)) ?: continue
                // The stored date is parsed and formatted again, so the sent timestamp always has
                // DateUtils' format; an empty result skips the row.
                val timestamp = DateUtils.formatDate(date)?.takeIf { it.isNotEmpty() } ?: continue
                val active = cursor.getString(3)
                // The proxy knows items only by original serial, and processResponse maps that
                // serial back with getSerial, so rows without one can't be synced.
                val originalSerial = favoritesDb.getOriginalSerial(favType, serial)?.takeIf { it.isNotEmpty() } ?: continue
                // Only these four types build a model; for any other type the when yields null and
                // every row is skipped.
                val model: BaseModel = when (favType) {
                    FavoriteObjectType.event -> Event(serial)
                    FavoriteObjectType.index -> IndexItem(serial)
                    FavoriteObjectType.venue -> Venue(serial)
                    FavoriteObjectType.attendee -> Attendee(serial)
                    else -> null
                } ?: continue
                val type = favsHelper.getTypeKey(favType) ?: continue
                list.add(ProxyFavsItem(originalSerial, timestamp, type, model.detailsDisplayType, active, null))
            }
        }
        return list
    }

    /**
     * Stores the favorites returned by the proxy, leaving out items that are still unsynced
     * locally but were not part of the sent request.
     */
    protected open fun processResponse(
        favsResponse: ProxyFavsResponse,
        originalUnsyncedFavItemList: List<ProxyFavsItem>,
        copyToUserDatabase: Boolean
    ) {
        // Without the main database nothing is written and no update notification is sent.
        val database = DatabaseHelper.getDatabase() ?: return
        // The user database is optional; when it is missing, only the copy step below is skipped.
        val userDatabase = ServiceRegistry.get(ServiceRegistry.getInstance(), UserDataModule::class)
            .getUserDatabaseManager()
            .getOpenDatabase()
            ?.getRawDatabase() as? SQLiteDatabase

        // The per-type serial sets feed the copy to the user database; as sets, they drop an item
        // the proxy returns twice.
        val updates: MutableList<FavoriteUpdate.Item> = ArrayList()
        val eventSerials = HashSet<Long>()
        val indexSerials = HashSet<Long>()
        val attendeeSerials = HashSet<Long>()
        val venueSerials = HashSet<Long>()
        try {
            database.beginTransaction()
            // reduce needs at least one synced type; sendSyncRequest only reaches this method when
            // its type list is non-empty.
            val unsyncedItems = favsHelper.getSyncedTypes()
                .map { getUnsyncedFavItems(it) }
                .reduce { acc, items -> acc + items }
            // Example: A and B were sent, and A, B and C are unsynced now because C changed during
            // the request, so this yields C.
            val newUnsyncedItems = unsyncedItems.exclude(originalUnsyncedFavItemList)
            // Response items matching a newly unsynced row are left alone, so the pending local
            // change is kept and goes out in the next sync.
            for (item in favsResponse.items.exclude(newUnsyncedItems)) {
                val type = favsHelper.resolveType(item.objectType)
                if (type == null) {
                    Logger.log(TAG, "Unable to resolve FavoriteObjectType for " + item.shortType + ".")
                    continue
                }
                // getSerial returns -1 when no local row has this original serial; that value
                // becomes null, so the item is logged and skipped.
                val serial = favoritesDb.getSerial(type, item.originalSerial).takeIf { it != -1L }
                if (serial == null) {
                    Logger.log(TAG, "No serial found for original serial " + item.originalSerial + ".")
                    continue
                }
                val syncState: Int
                val isFavorite: Int
                // A null or zero status stores the item as a favorite with sync state 2; any other
                // status stores it as not a favorite with sync state 0.
                if (item.status == null || item.status == 0) {
                    syncState = 2
                    isFavorite = 1
                } else {
                    syncState = 0
                    isFavorite = 0
                }
                // active is text, and a non-numeric value falls back to 0.
                val status = item.active.toIntOrNull() ?: 0
                // Event records receive this Date itself; index, venue and attendee favorites
                // receive its toString() text.
                val date = Date()
                when (type) {
                    FavoriteObjectType.event -> {
                        val event = Event(serial)
                        // Unlike the other types, events get no isFavorite value here; only the
                        // record's status and the sync state are passed.
                        favoritesDb.updateEventFavorite(FavoriteRecord(date, event, status), syncState, null)
                        updates.add(FavoriteUpdate.Item(event))
                        eventSerials.add(serial)
                    }
                    FavoriteObjectType.index -> {
                        val indexItem = IndexItem(serial)
                        IndexFavorites.setFavorite(indexItem, isFavorite, status, date.toString(), syncState)
                        updates.add(FavoriteUpdate.Item(indexItem))
                        indexSerials.add(serial)
                    }
                    FavoriteObjectType.venue -> {
                        val venue = Venue(serial)
                        VenueFavorites.setFavorite(venue, isFavorite, status, date.toString(), syncState)
                        updates.add(FavoriteUpdate.Item(venue))
                        venueSerials.add(serial)
                    }
                    FavoriteObjectType.attendee -> {
                        favoritesDb.updateAttendeeFavorite(serial, isFavorite, status, date.toString(), syncState)
                        updates.add(FavoriteUpdate.Item(Attendee(serial)))
                        attendeeSerials.add(serial)
                    }
                    else -> {
                        Logger.log(TAG, "Unsupported short type " + item.shortType + ". Ignoring.")
                    }
                }
            }
            // sendSyncRequest passes true, so copying happens on the sync path, but only with both
            // a user database and an account user ID.
            if (copyToUserDatabase && userDatabase != null) {
                val userId = AppModel.getInstance().getFeature(AccountFeature::class.java).getAccount().getUserId()
                if (userId != null) {
                    // Empty sets are skipped, so copyFavorites runs only for types this response
                    // touched.
                    eventSerials.takeIf { it.isNotEmpty() }?.let {
                        favsHelper.copyFavorites(FavoriteObjectType.event, database, userDatabase, userId, it)
                    }
                    indexSerials.takeIf { it.isNotEmpty() }?.let {
                        favsHelper.copyFavorites(FavoriteObjectType.index, database, userDatabase, userId, it)
                    }
                    attendeeSerials.takeIf { it.isNotEmpty() }?.let {
                        favsHelper.copyFavorites(FavoriteObjectType.attendee, database, userDatabase, userId, it)
                    }
                    venueSerials.takeIf { it.isNotEmpty() }?.let {
                        favsHelper.copyFavorites(FavoriteObjectType.venue, database, userDatabase, userId, it)
                    }
                }
            }
            // Reached only when no exception was thrown; without this call, endTransaction rolls
            // back this pass's changes to the main database.
            database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            // Both caught exceptions are only logged; endTransaction still runs, and listeners are
            // still notified below with the updates gathered before the failure.
            Logger.log(TAG, "processResponse: " + e.message)
        } catch (e: IllegalStateException) {
            Logger.log(TAG, "processResponse: " + e.message)
        } finally {
            database.endTransaction()
        }
        // Runs after the transaction has ended, outside the try.
        notifyFavoritesUpdated(updates)
    }

    /**
     * Returns the items that have no match (same object type, short type and original serial)
     * in [itemsToRemove].
     */
    fun List<ProxyFavsItem>.exclude(itemsToRemove: List<ProxyFavsItem>): List<ProxyFavsItem> {
        // With nothing to remove, the receiver list itself is returned.
        if (itemsToRemove.isEmpty()) {
            return this
        }
        // Each item is checked against every entry in itemsToRemove, comparing only these three
        // fields, so a different timestamp or active flag still counts as a match.
        return filter { item ->
            itemsToRemove.none {
                item.objectType == it.objectType && item.shortType == it.shortType && item.originalSerial == it.originalSerial
            }
        }
    }

    /**
     * The callback gets the refresh result unless the refresh succeeded and a full sync is wanted;
     * in that case the base class sync takes over the callback. A null result counts as not
     * refreshed.
     */
    protected open fun refreshSession(callback: SyncCallback?, syncAll: Boolean) {
        authRefresher.refresh({ refreshed ->
            if (refreshed == true && syncAll) {
                sendBaseSyncRequest(callback)
            } else {
                callback?.onComplete(refreshed)
            }
        })
    }

    /**
     * Goes straight to FavoritesSyncApi's sendSyncRequest, so the follow-up sync never re-enters
     * the proxy path in this class's override.
     */
    protected fun sendBaseSyncRequest(callback: SyncCallback?) {
        super.sendSyncRequest(callback)
    }

    /**
     * The handler shares this class's coroutine scope with sendSyncRequest.
     */
    override fun createSyncHandler(): FavoritesSyncApi.SyncHandler {
        return ProxyFavoriteSyncHandler(this, eventBus, coroutineScope)
    }

    override fun sendSyncRequest(callback: SyncCallback?) {
        // When offline, the method returns without posting a finish event or calling the callback.
        if (!NetworkUtils.isOnline()) {
            return
        }
        val types = favsHelper.getSyncedTypes()
        // The proxy path needs the config flag and at least one synced type; otherwise the base
        // class sync runs below.
        if (AppConfig.isProxyFavsSyncEnabled() && types.isNotEmpty()) {
            // The method returns at once, and the callback fires later from the coroutine.
            // SupervisorJob keeps a failed sync from cancelling the scope for later launches.
            coroutineScope.launch {
                // This list is both the request payload and the reference list that
                // processResponse uses to spot items changed during the request.
                val unsyncedItems: MutableList<ProxyFavsItem> = ArrayList()
                for (type in types) {
                    unsyncedItems.addAll(getUnsyncedFavItems(type))
                }
                // Missing cluster group, HTTP and I/O errors become responses with code -1, so the
                // finish event and callback still happen; other exceptions end the coroutine
                // without them.
                val response = try {
                    proxyFavoriteSyncService.syncFavorites(getUserId(), getUserToken(), unsyncedItems)
                } catch (e: MissingClusterGroupException) {
                    proxyHelper.onMissingClusterGroup()
                    ProxyFavsResponse("MissingClusterGroupException thrown", emptyList(), -1)
                } catch (e: HttpErrorException) {
                    proxyHttpMessageHandler.handleHttpError(e.responseCode, e.responseMessage, e.requestUrl, e.responseBody)
                    ProxyFavsResponse("HTTP error exception thrown", emptyList(), -1)
                } catch (e: IOException) {
                    Logger.log(TAG, "sendSyncRequest: " + e.message)
                    ProxyFavsResponse("IOException thrown", emptyList(), -1)
                }
                // A null error code counts as success; the service's 400 and the -1 codes above
                // are failures and skip processResponse.
                val success = (response.errorCode ?: 0) == 0
                if (success) {
                    processResponse(response, unsyncedItems, true)
                }
                // Posted for both success and failure, before any session refresh or follow-up
                // sync.
                Events.post(FavoritesSyncApi.SyncFinishedEvent(success))
                // A full base sync follows only a successful proxy sync, and only when favsHelper
                // asks for it.
                val syncAll = favsHelper.shouldSyncAll() && success
                // With a refreshable authenticator the session is refreshed first, and
                // refreshSession then chooses between the base sync and completing the callback.
                if (AppModel.getInstance().getAuthenticator() is RefreshableAuth) {
                    refreshSession(callback, syncAll)
                } else if (syncAll) {
                    sendBaseSyncRequest(callback)
                } else {
                    callback?.onComplete(success)
                }
            }
            return
        }
        super.sendSyncRequest(callback)
    }

    companion object {
        private const val TAG = "ProxyFavoriteSyncApi"
    }
}
