package sessionstatus.data

import androidx.annotation.MainThread
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import app.core.SyncPrefs
import app.extensions.getAppComponent2
import app.product2.ProductComponent
import app.product2.SessionStatusConfig
import app.util.AndroidUtils
import app.util.LogUtil
import com.squareup.otto.Subscribe
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.MeetingId
import com.pritelor.core.model.Product
import com.selbero.azimov.services.AttendeeService
import bus.EventBus
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import io.reactivex.Observable
import kotlinx.coroutines.rx2.rxObservable

/**
 *
 * Provides access to session statuses. Session statuses give information about when a session is starting or has
 * finished and are intended for use in things such as session listings.
 * <p>
 * This is stored internally as a simple session id => category code map. You need to supply a map of bundles to
 * consumers in order to be able to identify what each status means (e.g. you need to supply a map of "ACTIVE" to
 * plan icon bundles so you can display the sessions that are currently active).
 *
 */
open class DefaultSessionStatusRepository constructor(
    private val product: Product,
    private val localSource: SessionStatusLocalSource,
    private val coroutineScope: CoroutineScope
) : SessionStatusRepository {

    /**
     * Created on first use; the single actor runs sync requests one at a time in arrival order, so
     * two remote fetches never overlap.
     */
    private val remoteActor: SendChannel<SyncCompletion> by lazy { createRemoteActor() }

    /**
     * Passed to every launch that sends a sync request, so a failed send is logged instead of
     * reaching the scope's default handler.
     */
    val exceptionHandler: CoroutineExceptionHandler = SyncExceptionHandler(CoroutineExceptionHandler.Key)

    init {
        // registers for events and starts background syncing of remote/local data
        AndroidUtils.runOnMainThread {
            // Registration happens on the main thread, so events such as SessionClearedEvent reach
            // onAttendeeSyncAllData once this runs.
            EventBus.register(this)
            coroutineScope.launch(exceptionHandler) {
                remoteActor.send(SyncCompletion())
            }
        }
    }

    companion object

    protected class SyncCompletion {
        val completion = CompletableDeferred<Boolean>()
    }

    class SyncExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement
    (key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtil.logDebug("DefaultSessionStatusRepository",
                    "Caught exception during background sync: ${exception.message}")
        }
    }

    @WorkerThread
    override fun getStatuses(ids: List<MeetingId>): Observable<List<Pair<MeetingId, String>>> {
        // Every read queues a sync request, but shouldFetchRemote makes most of them no-ops until
        // the interval expires.
        updateSessionStatuses()
        // just load whatever data is in the database now - the remote sync process should take care of updating
        // status data in the background so we don't have to do anything
        return rxObservable {
            // Emits the stored rows once; rows written later by a sync are not pushed through this
            // observable.
            send(localSource.fetchStatuses(ids))
        }
    }

    @MainThread
    override fun updateSessionStatuses() {
        coroutineScope.launch(exceptionHandler) {
            remoteActor.send(SyncCompletion())
        }
    }

    protected open fun createRemoteActor(): SendChannel<SyncCompletion> = coroutineScope.actor {
        // Each message's completion is true even when fetchRemote caught and logged an Exception,
        // because fetchRemote handles those itself.
        for (msg in channel) {
            try {
                fetchRemote()
                msg.completion.complete(true)
            } catch (ex: Throwable) {
                msg.completion.completeExceptionally(ex)
            }
        }
    }

    @VisibleForTesting
    protected suspend fun fetchRemote() {
        if (!shouldFetchRemote()) {
            return
        }

        try {
            // The store is cleared before the service lookup and load, so reads in between see no
            // statuses.
            localSource.saveStatuses(emptyList())

            val proxyService =  product.getAppComponent2(ProductComponent::class).cachedData
            val categories =  if (proxyService == null) {
                LogUtil.logTrace("DefaultSessionStatusRepository",
                    "shouldFetchRemote() returned true but no SessionStatusService found")
                return
            } else {
                proxyService.loadCategories()
            }

            // pass model objects to local data source to ensure the local database is up to date
            localSource.saveStatuses(categories)

            // mark as successfully synchronized
            val prefs = SyncPrefs.getExternalPrefs()
            // The time and version are written only after saveStatuses succeeds, so a failed load
            // is retried on the next request.
            prefs.putLong("proxy_session_status_last_sync", System.currentTimeMillis())
            prefs.putInt("proxy_session_status_sync_db_version",
                product.getAppComponent(AppInfoProvider::class.java).createAppInfo().scheduleDbVersion)
        } catch (e: Exception) {
            // failures here are actually not terribly important, so just log the exception but don't crash the app
            LogUtil.logDebugOrError("DefaultSessionStatusRepository", "Caught exception during remote fetch", e)
        }
    }

    /**
     * Called when the user syncs all data.
     */
    @WorkerThread
    @Subscribe
    fun onAttendeeSyncAllData(@Suppress("UNUSED_PARAMETER") syncAllData: AttendeeService.SessionClearedEvent) {
        updateSessionStatuses()
    }

    /**
     * Returns false when session status is disabled in config. Otherwise it returns true when the
     * stored database version is older than the current one or the interval has elapsed.
     */
    private fun shouldFetchRemote(): Boolean {
        // Don't sync if we're not using session status
        val config = SessionStatusConfig()
        if (!config.proxyUsesSessionStatus) {
            return false
        }

        val prefs = SyncPrefs.getExternalPrefs()
        // if we don't have last sync at all, we should sync
        val lastSync = prefs.getLong("proxy_session_status_last_sync", 0)
        // If we have no session status data or it's from an older version of the database, always update
        if (prefs.getInt("proxy_session_status_sync_db_version", -1) <
                product.getAppComponent(AppInfoProvider::class.java).createAppInfo().scheduleDbVersion) {
            // The -1 default ranks below any version of 0 or more, so a first run always fetches.
            return true
        }

        // The interval is in seconds. For example, an interval of 300 with a last sync at T allows
        // a fetch once the time reaches T + 300000 ms. A missing last sync reads as 0, so that
        // check passes.
        return lastSync + config.proxySessionStatusUpdateInterval.times(1000) <= System.currentTimeMillis()
    }
}
